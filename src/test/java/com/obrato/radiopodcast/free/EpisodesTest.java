/*
 * Tests feed parsing and the episode list. FEED has two items: the first sets every field and its
 * own image, and the second has only title, date and enclosure. RSSParser is run as a SAX handler
 * that appends one RSSItem per item. The list test serves FEED over HTTP to RSSListActivity and
 * checks that episodes stored in Escuchados are greyed, that reused rows lose the grey, that a
 * long press opens details, and that a tap marks the episode heard and opens PodcastActivity.
 * openFeed is shared with MailTest and PlayerTest.
 */
package com.obrato.radiopodcast.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrato.radiopodcast.free.data.Escuchados;
import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.rssreader.RSSListActivity;
import com.obrato.radiopodcast.free.rssreader.RSSParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

public class EpisodesTest extends AppTest {
    /**
     * The second item has no image of its own, so it must take the channel's itunes:image.
     */
    static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>\n"
            + "<title>Noticias</title><itunes:image href=\"http://127.0.0.1/canal.png\"/>\n"
            + "<item><title>Primero</title><pubDate>Mon, 01 Dec 2026</pubDate><description>Uno</description>\n"
            + "<link>http://127.0.0.1/1</link><guid>g1</guid><enclosure url=\"http://127.0.0.1/1.mp3\" type=\"audio/mpeg\"/>\n"
            + "<itunes:duration>10:00</itunes:duration><itunes:image href=\"http://127.0.0.1/propia.png\"/></item>\n"
            + "<item><title>Segundo</title><pubDate>Tue, 02 Dec 2026</pubDate><enclosure url=\"http://127.0.0.1/2.mp3\"/></item>\n"
            + "</channel></rss>\n";

    /** RSSListActivity on the feed, once it is read. */
    static RSSListActivity openFeed(String url, String emisora) throws Exception {
        // The intent has no component; buildActivity sets it. Only the programme name is fixed, as
        // "Noticias".
        Intent intent = new Intent().putExtra("url", url).putExtra("emisora", emisora).putExtra("programa", "Noticias");
        final RSSListActivity activity = Robolectric.buildActivity(RSSListActivity.class, intent).setup().get();
        // The list adapter is set only once the feed has been read, so the activity is handed back
        // only after that.
        waitFor(() -> ((ListView) activity.findViewById(R.id.myList)).getAdapter() != null);
        return activity;
    }

    @Test
    public void parserReadsItemsAndTheChannelImage() throws Exception {
        ArrayList<RSSItem> list = new ArrayList<RSSItem>();
        // The parser adds items to the list it was given, in feed order.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(FEED)), new RSSParser(list));
        assertEquals(2, list.size());
        RSSItem first = list.get(0);
        assertEquals("Primero", first.title);
        assertEquals("Mon, 01 Dec 2026", first.date);
        assertEquals("Uno", first.description);
        assertEquals("http://127.0.0.1/1", first.link);
        assertEquals("g1", first.guid);
        assertEquals("http://127.0.0.1/1.mp3", first.enclosure);
        assertEquals("10:00", first.duration);
        assertEquals("http://127.0.0.1/propia.png", first.image_url);
        // The channel image fills the second item's image_url.
        assertEquals("http://127.0.0.1/canal.png", list.get(1).image_url);
    }

    @Test
    public void listsTheFeedGreysWhatWasHeardAndOpensAnEpisode() throws Exception {
        // A heard episode is identified by its date and title, the same pair containsEscuchado
        // checks below.
        RSSItem heard = new RSSItem();
        heard.date = "Tue, 02 Dec 2026";
        heard.title = "Segundo";
        new Escuchados(app).addEscuchado(heard);

        // serve hands back the URL of the content it serves.
        RSSListActivity activity = openFeed(serve("/feed.xml", FEED.getBytes("UTF-8")), "Radio Uno");
        // The header shows "Noticias" in capitals.
        assertEquals("NOTICIAS", text(activity.getWindow().getDecorView(), R.id.txtBasicItem));
        ListView list = (ListView) activity.findViewById(R.id.myList);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Primero", text(first, R.id.txtTitle));
        assertEquals("Mon, 01 Dec 2026", text(first, R.id.txtDate));
        // The heard episode is drawn in the grey #a3a3a3, and the other one is not.
        assertEquals(Color.parseColor("#a3a3a3"), ((TextView) second.findViewById(R.id.txtTitle)).getCurrentTextColor());
        assertNotEquals(Color.parseColor("#a3a3a3"), ((TextView) first.findViewById(R.id.txtTitle)).getCurrentTextColor());
        // The heard row, reused for an unheard episode, takes the unheard colour.
        int unheard = ((TextView) first.findViewById(R.id.txtTitle)).getCurrentTextColor();
        // The grey row is passed back as the recycled view for position 0, and it must show the
        // unheard colour again.
        assertEquals(unheard, ((TextView) list.getAdapter().getView(0, second, list).findViewById(R.id.txtTitle)).getCurrentTextColor());

        // A long press opens a dialog whose details title is the episode's title.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        assertEquals("Primero", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detailsTitle));

        list.performItemClick(first, 0, 0);
        // The tap records the episode as heard before PodcastActivity opens.
        assertTrue(new Escuchados(app).containsEscuchado("Mon, 01 Dec 2026", "Primero"));
        Intent intent = next(activity);
        assertEquals(PodcastActivity.class.getName(), intent.getComponent().getClassName());
        // The whole RSSItem travels as the serializable "data" extra.
        assertEquals("http://127.0.0.1/1.mp3", ((RSSItem) intent.getSerializableExtra("data")).enclosure);
    }
}
