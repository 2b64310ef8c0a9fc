/*
 * Tests PodcastActivity playback through the MusicService in service. start marks the enclosure
 * playable, starts the activity with the RSSItem as "data" and runs pending work, returning the
 * controller so tests can drive the lifecycle. The tests advance the main looper's clock to check
 * the elapsed time, saving and resuming from Historico, the refresh button that switches the
 * description between image and text, sharing by URL or file, the sleep timer and its thread, and
 * reactions to audio focus and unplugged headphones.
 */
package com.obrato.radiopodcast.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrato.radiopodcast.free.data.Historico;
import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.task.TimerTask;
import com.obrato.radiopodcast.free.util.Utiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class PlayerTest extends AppTest {
    private static final String ENCLOSURE = "http://127.0.0.1/episodio.mp3";

    /**
     * The controller, not only the activity, is returned so that
     * playsPausesAndReopensFromHistoryAtItsPosition can call pause.
     */
    private ActivityController<PodcastActivity> start(RSSItem item) {
        playable(item.enclosure);
        ActivityController<PodcastActivity> controller = Robolectric.buildActivity(PodcastActivity.class, new Intent(app, PodcastActivity.class).putExtra("data", item)).setup();
        idle();
        return controller;
    }

    private PodcastActivity open(RSSItem item) {
        return start(item).get();
    }

    private static RSSItem item(String title, String imageUrl) {
        // No duration, as in many feeds.
        return new RSSItem(title, "Mon, 01 Dec 2026", null, "Texto", ENCLOSURE, null, imageUrl, null, "0", null, null);
    }

    private static TextView description(PodcastActivity activity) {
        // The description is read from the first child of the TextSwitcher.
        return (TextView) ((TextSwitcher) activity.findViewById(R.id.txtDescription2)).getChildAt(0);
    }

    @Test
    public void playsPausesAndReopensFromHistoryAtItsPosition() throws Exception {
        ActivityController<PodcastActivity> controller = start(item("Episodio uno", null));
        PodcastActivity activity = controller.get();
        assertEquals("Episodio uno", text(activity.getWindow().getDecorView(), R.id.txtTitle2));
        assertEquals("Mon, 01 Dec 2026", text(activity.getWindow().getDecorView(), R.id.txtDate2));
        assertEquals("Texto", description(activity).getText().toString());
        assertEquals(ENCLOSURE, service.getFile());
        assertTrue(service.isPlaying());

        // After 31 seconds of looper time the elapsed label reads "00:30".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("00:30", text(activity.getWindow().getDecorView(), R.id.playerTime));
        activity.findViewById(R.id.playerPlay).performClick();
        assertFalse(service.isPlaying());
        activity.findViewById(R.id.playerPlay).performClick();
        assertTrue(service.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Pausing the activity stores the episode in Historico at this position, and the stored
        // item is found by that exact value.
        int position = service.getCurrentPosition();
        controller.pause();
        RSSItem saved = new Historico(app).getPrograms().stream().filter(item -> item.playerCurrentPosition == position).findFirst().get();

        // The service is stopped so that playback on reopening must come from the saved item. It
        // must then resume within one second after that position.
        service.processStopRequest();
        open(saved);
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= position && service.getCurrentPosition() < position + 1000);
    }

    @Test
    public void refreshTogglesImageAndTextAndShareSendsTheUrl() throws Exception {
        final PodcastActivity activity = open(item("Episodio dos", serve("/imagen.png", png())));
        // A background on the description means the image has loaded.
        waitFor(() -> description(activity).getBackground() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Refresh switches to the plain description text, and a second refresh brings the image
        // back.
        activity.findViewById(R.id.refresh).performClick();
        assertNull(description(activity).getBackground());
        assertEquals("Texto", description(activity).getText().toString());
        activity.findViewById(R.id.refresh).performClick();
        assertNotNull(description(activity).getBackground());

        activity.findViewById(R.id.share).performClick();
        // Share sends a wrapper intent whose EXTRA_INTENT is the ACTION_SEND carrying the
        // enclosure URL as text.
        Intent send = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ENCLOSURE, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void imageNotLoadedYetIsFetchedAgainAndALocalFileIsSharedAsAFile() throws Exception {
        // Nothing is served at this path yet, so the image cannot load and refresh shows only
        // text.
        String image = "http://127.0.0.1:" + http.getAddress().getPort() + "/imagen.png";
        final PodcastActivity activity = open(item("Episodio cinco", image));
        activity.findViewById(R.id.refresh).performClick();
        assertEquals("Texto", description(activity).getText().toString());
        serve("/imagen.png", png());
        // Once the image is served, refresh fetches it again and the background appears.
        activity.findViewById(R.id.refresh).performClick();
        waitFor(() -> description(activity).getBackground() != null);

        RSSItem local = item("Episodio seis", null);
        local.enclosure = "/sdcard/radioPodcast/seis.mp3";
        PodcastActivity saved = open(local);
        saved.findViewById(R.id.share).performClick();
        Intent send = next(saved).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file:///sdcard/radioPodcast/seis.mp3", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void sleepTimerStopsPlaybackWhileOtherTasksGoOn() throws Exception {
        PodcastActivity activity = open(item("Episodio tres", null));
        assertTrue(service.isPlaying());
        activity.findViewById(R.id.timer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        // The chosen time is one minute after the picker's current time, wrapping past midnight:
        // at 23:59, minutes is 1440, giving hour 0 and minute 0.
        int minutes = picker.getCurrentHour() * 60 + picker.getCurrentMinute() + 1;
        picker.setCurrentHour(minutes / 60 % 24);
        picker.setCurrentMinute(minutes % 60);
        dialog.findViewById(R.id.btTime).performClick();
        // Other tasks still run while the timer counts.
        EpisodesTest.openFeed(serve("/feed.xml", EpisodesTest.FEED.getBytes("UTF-8")), "Radio Uno");

        // Each poll moves the looper clock on 10 seconds until the timer sets Utiles.exit.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return Utiles.exit;
        });
        waitFor(() -> !service.isPlaying());
        // and its thread ends.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().equals(TimerTask.class.getName())));
    }

    @Test
    public void audioFocusLossPausesAndHeadphonesUnpluggedIsAnswered() throws Exception {
        open(item("Episodio cuatro", null));
        // The listener is taken from the last audio focus request the player made.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss of focus pauses playback, and regaining focus resumes it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // The becoming-noisy broadcast is answered with a toast.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals("Auriculares desconectados", ShadowToast.getTextOfLatestToast());
    }
}
