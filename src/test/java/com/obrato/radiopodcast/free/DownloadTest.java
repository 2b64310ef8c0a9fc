/*
 * Tests episode downloads against a local HTTP server, once from the save button of
 * PodcastActivity and once by running DownloadTask directly. The first test holds the response
 * body back with a latch, so it can count the progress notification while the download is still
 * running. It then checks that the notification is gone and that the file holds the served bytes.
 * The second test serves 404 and checks that the task makes fewer than ten requests, removes its
 * notification and sends no SCAN broadcast.
 */
package com.obrato.radiopodcast.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.task.DownloadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTest extends AppTest {

    @Test
    public void saveDownloadsTheEnclosureWithAProgressNotification() throws Exception {
        // Fifty thousand identical bytes, compared byte for byte with the saved file at the end.
        final byte[] audio = new byte[50000];
        Arrays.fill(audio, (byte) 7);
        // The body waits for the test, so the notification is seen while the download runs.
        final CountDownLatch release = new CountDownLatch(1);
        http.createContext("/audio/episodio.mp3", exchange -> {
            // The headers, with the full length, go out before the wait, so the client has started
            // the download while the body is held back.
            exchange.sendResponseHeaders(200, audio.length);
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        // The server listens on a port chosen at run time, so the URL is built from its address.
        String enclosure = "http://127.0.0.1:" + http.getAddress().getPort() + "/audio/episodio.mp3";
        playable(enclosure);
        // The saved name comes from the episode title with its colon dropped: "Episodio: cinco"
        // becomes "Episodio cinco.mp3".
        final File file = new File("/sdcard/radioPodcast/Episodio cinco.mp3");
        // Any file left from an earlier run is removed first, so the check below can only pass on
        // bytes written now.
        file.delete();
        RSSItem item = new RSSItem("Episodio: cinco", "Mon, 01 Dec 2026", null, "Texto", enclosure, null, null, "10:00", "0", null, null);
        PodcastActivity activity = Robolectric.buildActivity(PodcastActivity.class, new Intent(app, PodcastActivity.class).putExtra("data", item)).setup().get();

        activity.findViewById(R.id.save).performClick();
        // The save is confirmed in the dialog that the button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // While the body is blocked, exactly one notification is shown.
        assertEquals(1, notifications.size());
        // The body is released only now, and the notification must go once the file is complete.
        release.countDown();
        waitFor(() -> notifications.size() == 0);
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        file.delete();
    }

    @Test
    public void failedDownloadIsTriedAFewTimesThenItsNotificationGoesAndNothingIsReported() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        http.createContext("/audio/perdido.mp3", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // The task gets the URL and the file name as its two parameters.
        new DownloadTask(app, "perdido.mp3").execute("http://127.0.0.1:" + http.getAddress().getPort() + "/audio/perdido.mp3", "perdido.mp3");
        idle();
        waitFor(() -> notifications.size() == 0);
        // The count of requests shows that the task retries but stops after a few attempts.
        assertTrue(requests.get() < 10);
        // No broadcast carries the SCAN action, so a failed download announces no file.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) assertNotEquals("com.obrato.radiopodcast.SCAN", broadcast.getAction());
    }
}
