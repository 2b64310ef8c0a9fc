package com.obrato.radiopodcast.free.musicplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Started and bound service that plays one file (a URL or a local path) with MediaPlayer, so
 * playback goes on while the screens change. It holds the audio focus while it plays.
 */
public class MusicService extends Service implements MusicFocusable {

	private final IBinder binder = new MyBinder();
	private MediaPlayer mPlayer = null;
	private String file = null;
	// Paused because another app took the audio focus, so a gain resumes it.
	private boolean pausedByFocus = false;

	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				onGainedAudioFocus();
			} else if (focusChange < 0) {
				onLostAudioFocus(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
			}
		}
	};

	public class MyBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Plays file from position (ms) once it is prepared; whatever played before stops.
	 */
	public void play(String file, final int position) {
		processStopRequest();
		this.file = file;
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.seekTo(position);
				resume();
			}
		});
		try {
			mPlayer.setDataSource(file);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("ERROR", "No he podido reproducir " + file + ": " + e.getMessage());
		}
	}

	public void resume() {
		getAudioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void seekTo(int position) {
		mPlayer.seekTo(position);
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public String getFile() {
		return file;
	}

	public int getCurrentPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}

	/**
	 * Stops and releases the player and gives the audio focus back.
	 */
	public void processStopRequest() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		file = null;
		getAudioManager().abandonAudioFocus(focusListener);
	}

	public void onGainedAudioFocus() {
		if (mPlayer != null) {
			mPlayer.setVolume(1.0f, 1.0f);
			if (pausedByFocus) {
				pausedByFocus = false;
				mPlayer.start();
			}
		}
	}

	public void onLostAudioFocus(boolean canDuck) {
		if (mPlayer == null) {
			return;
		}
		if (canDuck) {
			mPlayer.setVolume(0.1f, 0.1f);
		} else if (mPlayer.isPlaying()) {
			pausedByFocus = true;
			mPlayer.pause();
		}
	}

	private AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onDestroy() {
		processStopRequest();
		super.onDestroy();
	}
}
