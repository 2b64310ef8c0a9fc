/*
 * Tests the start of MainActivity. tab moves the ViewPager to a page, runs pending work and
 * returns the ListView of the first fragment of the requested type. The first test clears the
 * locale so the country dialog appears, picks FR from rp_paises, and checks that the stations tab
 * lists only FR stations and opens ProgramasActivity with id, name and logo. The second test sets
 * history dates around a month boundary to check the row order, opens the newest episode at its
 * saved position and opens InfoActivity from the menu.
 */
package com.obrato.radiopodcast.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obrato.radiopodcast.free.data.DataBase;
import com.obrato.radiopodcast.free.data.Historico;
import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.tabs.EmisorasFragment;
import com.obrato.radiopodcast.free.tabs.HistoricoFragment;
import com.obrato.radiopodcast.free.util.Utiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StartTest extends AppTest {

    /** The list of the tab of that type, after the pager shows page. */
    static ListView tab(MainActivity activity, int page, Class<?> type) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // The fragment of the new page exists only after pending work has run.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (ListView) fragment.getView().findViewById(R.id.myList);
        }
        // The result is null when no attached fragment has the requested type.
        return null;
    }

    @Test
    public void asksCountryListsItsStationsAndOpensProgrammes() throws Exception {
        byte[] logo = png();
        // Adds FR to the catalogue's countries; the dialog is expected to show it at position 1.
        sql("INSERT INTO rp_paises VALUES ('FR', '2026-12-01')");
        sql("INSERT INTO rp_emisoras VALUES (3, 'Radio Trois', 'FR', ?, '2026-12-01'), (4, 'Radio Cuatro', 'ES', ?, '2026-12-01')", logo, logo);
        // Clearing the locale makes MainActivity ask for the country.
        Utiles.setLocale(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("FR", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("FR", Utiles.getLocale(activity));
        // The choice is stored both in Utiles and in the "pais" preference.
        assertEquals("FR", PreferenceManager.getDefaultSharedPreferences(app).getString("pais", null));

        final ListView list = tab(activity, 0, EmisorasFragment.class);
        waitFor(() -> list.getAdapter() != null);
        // Only Radio Trois shows; the ES station is left out for country FR.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Radio Trois", text(row, R.id.txtBasicItem));
        list.performItemClick(row, 0, 0);
        Intent intent = next(activity);
        assertEquals(ProgramasActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("idEmisora", 0));
        assertEquals("Radio Trois", intent.getStringExtra("nomEmisora"));
        assertArrayEquals(logo, intent.getByteArrayExtra("imgEmisora"));
    }

    @Test
    public void historyRowOpensEpisodeAtItsPositionAndMenuOpensInfo() throws Exception {
        chooseCountry("ES");
        // The position is given as the text "42000" and comes back as the int 42000.
        new Historico(app).addProgram(new RSSItem("Episodio", "Mon, 01 Dec 2026", null, "Texto", "http://127.0.0.1/ep.mp3", null, null, "10:00", "42000", null, null));
        new Historico(app).addProgram(new RSSItem("Anterior", "Sun, 30 Nov 2026", null, "Texto", "http://127.0.0.1/ant.mp3", null, null, "10:00", "0", null, null));
        // Saved on the last day of a month and on the first of the next: the newer one comes first.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 and then adding a month gives the first day of next month. Subtracting one
        // day below gives the last day of this month.
        day.add(Calendar.MONTH, 1);
        // The rp_historico database is opened directly to overwrite creation_date, which
        // addProgram set.
        SQLiteDatabase db = new DataBase(app, "rp_historico", null, 1).getWritableDatabase();
        SimpleDateFormat stamp = new SimpleDateFormat("dd/MM/yyyy 00:00");
        // The stamps are dd/MM/yyyy, so as text "01/..." sorts before "31/..."; 'Episodio' can
        // only come first if the rows are ordered by the real date.
        db.execSQL("UPDATE rp_historico SET creation_date = ? WHERE title = 'Episodio'", new Object[] {stamp.format(day.getTime())});
        day.add(Calendar.DAY_OF_MONTH, -1);
        db.execSQL("UPDATE rp_historico SET creation_date = ? WHERE title = 'Anterior'", new Object[] {stamp.format(day.getTime())});
        db.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = tab(activity, 2, HistoricoFragment.class);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Episodio", text(row, R.id.txtTitle));
        list.performItemClick(row, 0, 0);
        Intent intent = next(activity);
        assertEquals(PodcastActivity.class.getName(), intent.getComponent().getClassName());
        RSSItem item = (RSSItem) intent.getSerializableExtra("data");
        assertEquals("http://127.0.0.1/ep.mp3", item.enclosure);
        // The saved position travels inside the "data" item.
        assertEquals(42000, item.playerCurrentPosition);

        shadowOf(activity).clickMenuItem(R.id.menu_info);
        intent = next(activity);
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        // InfoActivity is built from the intent that the menu sent.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.author_value), text(info.getWindow().getDecorView(), R.id.author_value));
        assertEquals(app.getString(R.string.web_value), text(info.getWindow().getDecorView(), R.id.web_value));
    }
}
