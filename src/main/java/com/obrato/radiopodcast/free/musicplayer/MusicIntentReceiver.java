/*
 * Shows a short toast when audio output is about to become noisy, for example when headphones are
 * unplugged, or when the phone state extra reports ringing; playback itself is not touched here.
 */
package com.obrato.radiopodcast.free.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

/**
 * Broadcast receiver para identificar la desconexion de auriculares y cuando entra una llamada
 */
public class MusicIntentReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
        // The noisy-audio check comes first, so the ringing check applies only to other actions.
        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
            Toast.makeText(ctx, "Auriculares desconectados", Toast.LENGTH_SHORT).show();

        }else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
        {
            Toast.makeText(ctx, "Llamada entrante", Toast.LENGTH_SHORT).show();

        }
	}
}
