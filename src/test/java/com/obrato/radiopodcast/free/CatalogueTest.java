/*
 * Tests the station catalogue screens against rows put straight into rp_emisoras and rp_programas.
 * ProgramasActivity is started with the same station extras the station list sends, and the tests
 * check its rows, the intent it sends to RSSListActivity and how favourites are added and removed
 * through Favoritos. DataBaseConnection.getProgramas is checked to read programmes again only when
 * the station's last_update changes or is NULL. The favourites tab of MainActivity is checked to
 * rebuild a programme's feed URL from the catalogue.
 */
package com.obrato.radiopodcast.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obrato.radiopodcast.free.data.DataBaseConnection;
import com.obrato.radiopodcast.free.data.Favoritos;
import com.obrato.radiopodcast.free.rssreader.RSSListActivity;
import com.obrato.radiopodcast.free.tabs.FavoritosFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CatalogueTest extends AppTest {

    /**
     * Every station gets the name 'Radio Uno', country ES and a PNG logo; later assertions compare
     * that name with the intent extras and the Favoritos keys.
     */
    private void station(int id) throws Exception {
        sql("INSERT INTO rp_emisoras VALUES (?, 'Radio Uno', 'ES', ?, '2026-12-01')", id, png());
    }

    private ProgramasActivity openStation(int id) throws Exception {
        station(id);
        // The extra names idEmisora, nomEmisora and imgEmisora are the ones StartTest finds in the
        // intent sent from the station list, so the activity starts here as it does in the app.
        Intent intent = new Intent(app, ProgramasActivity.class).putExtra("idEmisora", id).putExtra("nomEmisora", "Radio Uno").putExtra("imgEmisora", png());
        final ProgramasActivity activity = Robolectric.buildActivity(ProgramasActivity.class, intent).setup().get();
        // The list adapter is set only some time after setup returns, so rows are read only once
        // it exists.
        waitFor(() -> ((ListView) activity.findViewById(R.id.myList)).getAdapter() != null);
        return activity;
    }

    @Test
    public void listsStationProgrammesAndTogglesFavourites() throws Exception {
        sql("INSERT INTO rp_programas VALUES (1, 'Noticias', 'http://127.0.0.1/noticias.xml', 7), (2, 'Deportes', 'http://127.0.0.1/deportes.xml', 7)");
        ProgramasActivity activity = openStation(7);
        // The header shows the station name in capitals.
        assertEquals("RADIO UNO", text(activity.getWindow().getDecorView(), R.id.txtBasicItem));
        ListView list = (ListView) activity.findViewById(R.id.myList);
        // Two programmes give two rows, and 'Noticias' is expected at position 1 even though it
        // was inserted first, so this also fixes the row order.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Noticias", text(row, R.id.txtBasicItem));

        // A tap on the row opens the programme's episodes; the feed URL comes from rp_programas
        // and both names travel as extras.
        list.performItemClick(row, 1, 1);
        Intent intent = next(activity);
        assertEquals(RSSListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/noticias.xml", intent.getStringExtra("url"));
        assertEquals("Noticias", intent.getStringExtra("programa"));
        assertEquals("Radio Uno", intent.getStringExtra("emisora"));

        Favoritos favoritos = new Favoritos(app);
        // The icon adds the programme to the favourites, keyed by station and programme name; the
        // long press on the same row removes it again.
        row.findViewById(R.id.iconBasicItem).performClick();
        assertTrue(favoritos.existProgram("Radio Uno", "Noticias"));
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        assertFalse(favoritos.existProgram("Radio Uno", "Noticias"));
    }

    @Test
    public void stationWithoutProgrammesShowsNoFeedDialogThatCloses() throws Exception {
        ProgramasActivity activity = openStation(8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_feed_data), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void programmesAreReadAgainOnlyWhenTheServerDateIsNewer() throws Exception {
        station(9);
        sql("INSERT INTO rp_programas VALUES (1, 'Uno', 'http://127.0.0.1/uno.xml', 9)");
        DataBaseConnection db = new DataBaseConnection(app);
        // The station id is passed as a String. The first call reads 'Uno' from the catalogue.
        assertEquals("Uno", db.getProgramas("9").get(0).getNomPrograma());
        sql("UPDATE rp_programas SET nom_programa = 'Dos'");
        // The rename is not seen, because the station's last_update has not changed, so the
        // earlier result is kept.
        assertEquals("Uno", db.getProgramas("9").get(0).getNomPrograma());
        sql("UPDATE rp_emisoras SET last_update = '2026-12-02'");
        // Moving last_update to a later day makes the next call read the rows again and return
        // 'Dos'.
        assertEquals("Dos", db.getProgramas("9").get(0).getNomPrograma());
        // A station without a date is read again.
        sql("UPDATE rp_emisoras SET last_update = NULL");
        sql("UPDATE rp_programas SET nom_programa = 'Tres'");
        assertEquals("Tres", db.getProgramas("9").get(0).getNomPrograma());
    }

    @Test
    public void favouritesTabListsProgrammeAndOpensItsEpisodesWithTheServerUrl() throws Exception {
        station(7);
        sql("INSERT INTO rp_programas VALUES (1, 'Noticias', 'http://127.0.0.1/noticias.xml', 7)");
        // Only the two names are stored as a favourite. The URL checked below must therefore be
        // looked up in rp_programas.
        new Favoritos(app).addProgram("Radio Uno", "Noticias");
        // ES, the station's country, is chosen before MainActivity starts; StartTest shows that
        // without a country the start asks for one in a dialog.
        chooseCountry("ES");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Page 1 of the pager holds the favourites tab.
        ListView list = StartTest.tab(activity, 1, FavoritosFragment.class);
        View row = list.getAdapter().getView(0, null, list);
        // A favourite row reads as the programme followed by the station in brackets.
        assertEquals("Noticias (Radio Uno)", text(row, R.id.txtBasicItem));
        list.performItemClick(row, 0, 0);
        Intent intent = next(activity);
        assertEquals(RSSListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/noticias.xml", intent.getStringExtra("url"));
        assertEquals("Noticias", intent.getStringExtra("programa"));

        // In this tab a tap on the icon removes the favourite.
        row.findViewById(R.id.iconBasicItem).performClick();
        assertFalse(new Favoritos(app).existProgram("Radio Uno", "Noticias"));
    }
}
