package com.obrato.radiopodcast.free.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrato.radiopodcast.free.MenuActivity;
import com.obrato.radiopodcast.free.R;
import com.obrato.radiopodcast.free.data.Historico;
import com.obrato.radiopodcast.free.musicplayer.MusicService;
import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.util.Utiles;

/**
 * Base of every screen with the player bar. The episode playing is shared by all screens, so
 * playback goes on while they change; MusicService plays it.
 */
public class Player extends MenuActivity {

	protected static RSSItem data = null;
	protected static String currentFile = null;
	protected static String currentFileText = null;
	protected static int playerCurrentPosition = 0;

	protected MusicService musicService = null;
	protected ViewFlipper mFlipper;
	protected ImageView icon;
	protected boolean isText = false;
	protected boolean isImage = false;
	// Transparent text that gives the description view its height when it shows an image.
	protected String baseText = "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";

	private boolean playOnBind = false;
	private ImageButton playButton;
	private SeekBar seekBar;
	private TextView txtTime;
	private Handler handler = new Handler();
	private Runnable updater = new Runnable() {
		public void run() {
			updatePosition();
			handler.postDelayed(this, 1000);
		}
	};

	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			musicService = ((MusicService.MyBinder) service).getService();
			if (playOnBind) {
				playOnBind = false;
				startPlay();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		icon = (ImageView) findViewById(R.id.playerIcon);
		txtTime = (TextView) findViewById(R.id.playerTime);
		playButton = (ImageButton) findViewById(R.id.playerPlay);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (musicService == null) return;
				if (musicService.isPlaying()) {
					musicService.pause();
					guardarHistorico();
				} else if (currentFile.equals(musicService.getFile())) {
					musicService.resume();
				} else {
					startPlay();
				}
				updatePosition();
			}
		});
		seekBar = (SeekBar) findViewById(R.id.playerSeek);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && musicService != null && musicService.getFile() != null) musicService.seekTo(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		Intent intent = new Intent(this, MusicService.class);
		startService(intent);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sleep timer ended: every player screen closes when it comes back.
		if (Utiles.exit) {
			currentFile = null;
			finish();
		} else if (data != null) {
			currentFile = data.enclosure;
			currentFileText = data.title;
			findViewById(R.id.playerBar).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.playerTitle)).setText(Html.fromHtml(data.title));
			if (data.image_bin != null) icon.setImageBitmap(scaleBitmap(data.image_bin, 150));
		}
		handler.post(updater);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(updater);
		updatePosition();
		guardarHistorico();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Plays currentFile from playerCurrentPosition; before the service is bound it plays once it
	 * is. The file already loaded goes on where it is.
	 */
	protected void startPlay() {
		if (musicService == null) {
			playOnBind = true;
		} else if (currentFile.equals(musicService.getFile())) {
			continuePlayer();
		} else {
			musicService.play(currentFile, playerCurrentPosition);
		}
	}

	protected void continuePlayer() {
		if (!musicService.isPlaying()) musicService.resume();
		updatePosition();
	}

	protected void stopPlay() {
		if (musicService != null) musicService.processStopRequest();
	}

	/**
	 * Shows the position of the file playing in the bar, as mm:ss.
	 */
	protected void updatePosition() {
		if (musicService == null || musicService.getFile() == null) return;
		playerCurrentPosition = musicService.getCurrentPosition();
		seekBar.setMax(musicService.getDuration());
		seekBar.setProgress(playerCurrentPosition);
		txtTime.setText(Utiles.anadirCeros(playerCurrentPosition / 60000 + "", 2) + ":" + Utiles.anadirCeros(playerCurrentPosition / 1000 % 60 + "", 2));
		playButton.setImageResource(musicService.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	/**
	 * Stores the episode with its position in the history; one that came from the history gets
	 * its image there too.
	 */
	private void guardarHistorico() {
		if (data == null) return;
		data.playerCurrentPosition = playerCurrentPosition;
		Historico historico = new Historico(this);
		// A copy, since the history fills the empty fields of what it stores.
		historico.addProgram(new RSSItem(data.title, data.date, data.link, data.description, data.enclosure, data.guid, data.image_url, data.duration, playerCurrentPosition + "", data.creation_date, data.image_bin));
		if (data.creation_date != null && data.image_bin != null) historico.updateHistoricoImage(data.creation_date, data.image_bin);
	}

	/**
	 * Removes the characters that a file name can't hold.
	 */
	protected String cleanFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\t\n]", "").trim();
	}

	protected Bitmap scaleBitmap(byte[] image, int size) {
		return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(image, 0, image.length), size, size, true);
	}
}
