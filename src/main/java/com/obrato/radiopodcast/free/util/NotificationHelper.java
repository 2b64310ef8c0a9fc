/*
 * Shows an ongoing download notification for one file, rewrites its percentage text as the
 * download advances, and removes it when the download finishes or is cancelled. createNotification
 * must run first, because it sets the manager, notification and content intent that the other
 * methods use. Each update rebuilds the notification from the previous one and reposts it under
 * the same id, so it replaces the earlier one in place. On completion it also sends media scanner
 * broadcasts and an app-specific SCAN broadcast.
 */
package com.obrato.radiopodcast.free.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obrato.radiopodcast.free.R;

import java.io.File;

public class NotificationHelper {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent mContentIntent;
	/**
	 * Chosen once per instance in the range 0 to 99: a random 0.537 gives 53.7, truncated to 53.
	 */
	private int NOTIFICATION_ID = new Double(Math.random() * 100).intValue();
	private String fileName;
	private CharSequence mContentTitle;

	public NotificationHelper(Context context, String fileName) {
		this.mContext = context;
		this.fileName = fileName;
	}

	public void createNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(ns);

		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = mContext
				.getString(R.string.download_file_notification);
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);

		mContentTitle = mContext.getString(R.string.download_file_info) + " "
				+ this.fileName;

		CharSequence contentText = "0% "
				+ mContext.getString(R.string.download_file_progress);
		Intent notificationIntent = new Intent();
		// The empty Intent gives the notification a click target that has no component set.
		mContentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		// Reuses the notification built just above, so the icon, ticker and time carry over while
		// the title, text and intent are set on top.
		mNotification = Notification.Builder.recoverBuilder(mContext, mNotification).setContentTitle(mContentTitle)
				.setContentText(contentText).setContentIntent(mContentIntent).build();
		// Plain assignment replaces any flags the builder set, leaving only the ongoing flag so
		// the notification stays until it is cancelled in code.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void progressUpdate(int percentageComplete) {
		CharSequence contentText = percentageComplete
				+ "% "
				+ mContext.getString(R.string.download_file_progress);
		// Only the text changes here: 42 gives "42% " followed by the progress string.
		mNotification = Notification.Builder.recoverBuilder(mContext, mNotification).setContentTitle(mContentTitle)
				.setContentText(contentText).setContentIntent(mContentIntent).build();
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void completed() {
		// Removes the ongoing notification before the scan broadcasts go out.
		mNotificationManager.cancel(NOTIFICATION_ID);
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + Environment.getExternalStorageDirectory())));
		mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.fromFile(new File("/sdcard/radioPodcast/" + fileName))));
				Intent intent = new Intent("com.obrato.radiopodcast.SCAN");
				mContext.sendBroadcast(intent);
	}
	
	public void cancel(){
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
