package com.obrato.radiopodcast.free.musicplayer;

/**
 * Interface to a music focusable item. Clients should implement this if they wish to be notified of changes in audio focus.
 */
public interface MusicFocusable {
	
	/** Signals that audio focus was gained. */
    public void onGainedAudioFocus();
    
    /**
     * Signals that audio focus was lost.
     */
    public void onLostAudioFocus(boolean canDuck);
    
}
