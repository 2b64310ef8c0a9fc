package com.obrato.radiopodcast.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obrato.radiopodcast.free.rssreader.RSSListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import jakarta.mail.internet.MimeMessage;

/** The error report of an empty feed, with GreenMail as the SMTP server. */
public class MailTest extends AppTest {
    private GreenMail greenMail;

    @Before
    public void startSmtp() {
        // The GreenMail test setup for SMTP listens on its own port, with a single account set up
        // for the login.
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.setUser("radiopodcast", "radiopodcast", "secreto");
        greenMail.start();
        // The mail.* system properties point mail sending at that server and account, with SSL
        // turned off.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        System.setProperty("mail.smtp.ssl.enable", "false");
        System.setProperty("mail.user", "radiopodcast");
        System.setProperty("mail.password", "secreto");
    }

    @After
    public void stopSmtp() {
        greenMail.stop();
    }

    private RSSListActivity tapNoFeedDialog(String emisora) throws Exception {
        // The feed has an empty channel, which leads to the no-feed dialog.
        RSSListActivity activity = EpisodesTest.openFeed(serve("/vacio.xml", "<rss><channel></channel></rss>".getBytes()), emisora);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is identified by its title string.
        assertEquals(app.getString(R.string.no_feed_title), Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog finishes the activity, in both tests.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void emptyFeedSendsTheReportAndCloses() throws Exception {
        tapNoFeedDialog("Radio Uno");
        // The test waits up to 10 seconds for exactly one message.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("support@mail.example", mail.getAllRecipients()[0].toString());
        assertEquals("Error en conexión a programa", mail.getSubject());
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/vacio.xml";
        assertEquals("Emisora: Radio Uno - Programa: Noticias - Url: " + url, GreenMailUtil.getBody(mail).trim());
    }

    @Test
    public void blankStationSendsNoMail() throws Exception {
        // A station name of a single space still closes the screen, but no message arrives within
        // 2 seconds.
        tapNoFeedDialog(" ");
        assertFalse(greenMail.waitForIncomingEmail(2000, 1));
    }
}
