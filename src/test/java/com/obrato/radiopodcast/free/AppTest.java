/*
 * Base class for the Robolectric tests. setUpApp fixes the country to ES and clears the exit flag.
 * It registers a real MusicService for binding, empties the catalogue tables and starts an HTTP
 * server on a free port. Tests then seed rows with sql, publish feeds, images and audio with
 * serve, and mark audio URLs as playable for the MediaPlayer shadow. waitFor drives the main
 * looper until background tasks finish.
 */
package com.obrato.radiopodcast.free;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obrato.radiopodcast.free.musicplayer.MusicService;
import com.obrato.radiopodcast.free.util.Utiles;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app in Robolectric, with MusicService bound for real, the catalogue in MariaDB (emptied
 * before each test) and an HTTP server on 127.0.0.1 for feeds, images and audio.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected MusicService service;
    protected HttpServer http;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utiles.setLocale("ES");
        Utiles.exit = false;
        // The binder of this one service instance is registered for MusicService, so Player's
        // bindService connects to it and tests can inspect the same service the screens use.
        service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        // Uses the same db_url resources as the app, so the rows each test seeds are what
        // DataBaseConnection reads.
        sql("DELETE FROM rp_programas");
        sql("DELETE FROM rp_emisoras");
        sql("DELETE FROM rp_paises");
        // Port 0 lets the system pick a free port; serve reads it back from getAddress.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.start();
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    /**
     * Parameters bind in order from index 1; each call opens its own connection, closed by
     * try-with-resources.
     */
    protected void sql(String sql, Object... params) throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        try (Connection con = DriverManager.getConnection(app.getString(R.string.db_url), app.getString(R.string.db_user), app.getString(R.string.db_password))) {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.execute();
        }
    }

    /** Serves body at path and gives its URL; untyped, so the JVM's URL.getContent gives a stream as Android's does. */
    protected String serve(String path, final byte[] body) {
        http.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // The exact length is sent, so the body is written with a fixed length rather than
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Lets the MediaPlayer shadow play url, ten minutes long. */
    protected static void playable(String url) {
        // The duration is in milliseconds: 600000 ms is ten minutes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    protected byte[] png() throws Exception {
        InputStream in = app.getResources().openRawResource(R.drawable.icon_256);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    protected void chooseCountry(String pais) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pais", pais).commit();
    }

    protected static void idle() {
        // Advances the main looper's clock by 100 ms, running what was posted there, such as
        // AsyncTask results and Player's once-a-second updater.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper while background tasks work, until cond holds. */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        // 200 rounds of 100 ms looper time plus a 50 ms real sleep, so the wait gives up after
        // about 20 s of looper time and 10 s of real time.
        for (int i = 0; i < 200; i++) {
            idle();
            if (cond.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static Intent next(android.app.Activity activity) {
        // Each call takes the next intent from the activity's started-activity queue, so tests can
        // check its target and extras.
        return shadowOf(activity).getNextStartedActivity();
    }
}
