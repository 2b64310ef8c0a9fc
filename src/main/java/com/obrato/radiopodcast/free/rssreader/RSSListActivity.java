/*
 * Shows the episodes of one podcast feed whose url, emisora and programa come from the launching
 * intent's extras. onCreate builds the header and list listeners, and if connectivity is reported
 * it starts RetrieveRSSFeeds. The task downloads the feed and SAX-parses it into itemlist in the
 * background, then builds an adapter over that same list. onPostExecute attaches the adapter,
 * hides the progress UI and, if the list is empty, shows an alert before closing. A tap records
 * the item in Escuchados and opens PodcastActivity, and a long press shows a details dialog.
 */
package com.obrato.radiopodcast.free.rssreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrato.radiopodcast.free.InfoActivity;
import com.obrato.radiopodcast.free.PodcastActivity;
import com.obrato.radiopodcast.free.R;
import com.obrato.radiopodcast.free.data.Escuchados;
import com.obrato.radiopodcast.free.player.Player;
import com.obrato.radiopodcast.free.task.LoadImageURL;
import com.obrato.radiopodcast.free.task.SendMailTask;
import com.obrato.radiopodcast.free.util.Connectivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RSSListActivity extends Player
{
 //URL of RSS feed
 private String url = null;
 private String emisora = null;
 private String programa = null;
 private Escuchados escuchados = null;
 private RelativeLayout rl = null;
 //RSS data holder
 private ArrayList<RSSItem> itemlist = null;
 private RSSListAdaptor rssadaptor = null;
 
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    // Window features must be requested before any content is set; the indeterminate progress
    // indicator toggled by RetrieveRSSFeeds depends on this request.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState, R.layout.tabs);
	final ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);
    findViewById(R.id.pager).setVisibility(View.GONE);
    findViewById(R.id.a2).setVisibility(View.VISIBLE);
    
    //Get URL for RSS feed 
    Bundle bundle = this.getIntent().getExtras();
    // The intent must carry extras, and programa must be non-null because it is upper-cased below.
    url = bundle.getString("url");
    emisora = bundle.getString("emisora");
    programa = bundle.getString("programa");
    escuchados = new Escuchados(this);

    findViewById(R.id.headerLine).setVisibility(View.VISIBLE);
    rl = (RelativeLayout)findViewById(R.id.headerListBasic);
    rl.setBackgroundColor(Color.parseColor("#fafafa"));
    TextView txtBasicItem = (TextView)rl.findViewById(R.id.txtBasicItem);
    txtBasicItem.setText(programa.toUpperCase());
    txtBasicItem.setTextColor(Color.parseColor("#33b5e5"));
    
    myList = (ListView)this.findViewById(R.id.myList);
    myList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
		    // pos indexes itemlist directly, which works because the adapter is backed by this
		    // same list.
		    RSSItem data = itemlist.get(pos);
		    //Change color
		    if(data != null){
			  TextView title = (TextView)view.findViewById(R.id.txtTitle);
			  TextView date = (TextView)view.findViewById(R.id.txtDate);
			  title.setTextColor(Color.WHITE);
			  date.setTextColor(Color.WHITE);
		    }
		    
		    escuchados.addEscuchado(data);
		    Intent podcastIntent = new Intent(view.getContext(), PodcastActivity.class);
		    // RSSItem is Serializable, so the whole entry is passed to PodcastActivity as an
		    // extra.
		    podcastIntent.putExtra("data", data);
		    startActivity(podcastIntent);
		    overridePendingTransition(R.anim.fade, R.anim.fade);
		}
	});
    
    myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,long id) {
		  // Returning true consumes the long press, so the ordinary click listener does not also
		  // open the podcast.
		  onLongListItemClick(view, pos, id);
		  return true;
		}
	});
        
    // Created before the task starts so that the task, the adapter and both listeners all share
    // one list instance.
    itemlist = new ArrayList<RSSItem>(); 
        
    // Without connectivity no task runs: no adapter is set and no empty-feed alert appears.
    if(Connectivity.isAvaiable(getApplicationContext()))
      new RetrieveRSSFeeds().execute(url);
  }
  
  protected void onLongListItemClick(View v, int pos, long id) {
	final Dialog dialog = new Dialog(RSSListActivity.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.details);
    dialog.setCancelable(true);
    
    RSSItem item = itemlist.get(pos);
    
    TextView title = (TextView)dialog.findViewById(R.id.detailsTitle);
    title.setText(item.title);
    
    TextView date = (TextView)dialog.findViewById(R.id.detailsDate);
    date.setText(item.date);
    
    TextView description = (TextView)dialog.findViewById(R.id.detailsText);
    // A null description is replaced in the stored item itself, so Html.fromHtml gets a string and
    // later openings see "".
    if(item.description == null)
    	item.description = "";
    description.setText(Html.fromHtml(item.description));
    
    ImageView img = (ImageView)dialog.findViewById(R.id.detailsImage);
    // image_url is null when the constructor judged it too short; the fallback scales the app icon
    // to 250x250.
    if(item.image_url != null)
      new LoadImageURL().execute(img, item.image_url);
    else{
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_256);
      bitmap = Bitmap.createScaledBitmap(bitmap, 250, 250, false);
      img.setImageBitmap(bitmap); 
    }
    
    Button button = (Button)dialog.findViewById(R.id.detailsButton);
    button.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
    	dialog.dismiss();	
      }  	  
    });
    
    dialog.show();
  }

private void retrieveRSSFeed(String urlToRssFeed,ArrayList<RSSItem> list)
{  
 try
 {  
  URL url = new URL(urlToRssFeed);
  SAXParserFactory factory = SAXParserFactory.newInstance();
  SAXParser parser = factory.newSAXParser();
  XMLReader xmlreader = parser.getXMLReader();
  // Do not resolve external entities from the remote feed
  try
  {
   xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
   xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  }
  catch(Exception ignored)
  {
  }

  RSSParser theRssHandler = new RSSParser(list);
  xmlreader.setContentHandler(theRssHandler);
  InputSource is = readContent(url);
  xmlreader.parse(is);

 }
 catch(Exception ee)
 {
  ee.printStackTrace();
 }
}

private InputSource readContent(URL url)
{  
 String myString = "";
 String tmp = "";
 try
 {   
  BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
  int lines = 0;
  // At most 1000 lines are kept; each is re-terminated with "\n", so the parser sees only that
  // prefix of the feed.
  while((tmp=in.readLine()) != null){
	myString += tmp+"\n";
    lines++;
    if(lines == 1000)
      break;
  }    
  in.close();
 } 
 catch(IOException ee)
 {
  ee.printStackTrace();
 }
 // getBytes uses the platform default charset, and the InputSource declares no encoding.
 return(new InputSource(new ByteArrayInputStream(myString.getBytes())));
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflate = getMenuInflater();
	inflate.inflate(R.menu.main, menu);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	boolean res = true;
	if (item.getItemId() == R.id.menu_info) {
		Intent myIntent = new Intent(this, InfoActivity.class);
		startActivity(myIntent);
		overridePendingTransition(R.anim.fade, R.anim.fade);
	}else if (item.getItemId() == android.R.id.home) {
		onBackPressed();
	}else
		res = super.onOptionsItemSelected(item);
	return res;
}

private class RetrieveRSSFeeds extends AsyncTask<String,Void,Void>
{
  private Dialog progress = null;
	
  @Override
  protected Void doInBackground(String... URLs) 
  {
   // Runs off the UI thread; the adapter is only built here and is attached in onPostExecute on
   // the UI thread.
   retrieveRSSFeed(URLs[0], itemlist);
   rssadaptor = new RSSListAdaptor(RSSListActivity.this,R.layout.rssitemview,itemlist);
   return null;
  }
  
  @Override
  protected void onCancelled() {
	super.onCancelled();
  }

  @Override
  protected void onPreExecute() {
    progress = new Dialog(RSSListActivity.this);
    progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progress.setContentView(R.layout.dialog);
    // The transparent background leaves only the R.layout.dialog content visible.
    progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    progress.show();
    RSSListActivity.this.setProgressBarIndeterminateVisibility(true);
    super.onPreExecute();
  }

  @Override
  protected void onPostExecute(Void result) {	  
	// The adapter is attached even when the list is empty, and the header is then shown.
	myList.setAdapter(rssadaptor);
	rl.setVisibility(View.VISIBLE);
    if(progress != null){
      // Any exception from dismiss is ignored; in that case progress keeps its reference.
      try{      
        progress.dismiss();
        progress = null;
      }catch(Exception e){}
    }
    RSSListActivity.this.setProgressBarIndeterminateVisibility(false);
    // An empty list covers both a feed with no items and any download or parse failure.
    if(itemlist.size() == 0){
      new AlertDialog.Builder(RSSListActivity.this)
      .setTitle(R.string.no_feed_title)
      .setMessage(R.string.no_feed_data)
      .setPositiveButton(R.string.acept_button, new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
  	      // The mail task runs only when all three values are non-blank, e.g. programa "  " trims
  	      // to length 0 and is skipped; the activity finishes in either case.
  	      if(emisora != null && emisora.trim().length() > 0 && programa != null && programa.trim().length() > 0 && url != null && url.trim().length() > 0)
  	        new SendMailTask().execute(emisora, programa, url);
          finish();
        }	  
      })
      .create()
      .show();
    }
    super.onPostExecute(result);
  }

  @Override
  protected void onProgressUpdate(Void... values) {
    super.onProgressUpdate(values);
  }
} 

private class RSSListAdaptor extends ArrayAdapter<RSSItem>
{
 /**
  * Holds the same list passed in, itemlist, so items added to it show up on the next refresh.
  */
 private List<RSSItem> objects = null;
 public RSSListAdaptor(Context context, int textviewid, List<RSSItem> objects)
 {
  super(context, textviewid, objects);
  this.objects = objects;
 }
 @Override
 public int getCount()
 {
  // A null backing list reports 0 rows instead of throwing.
  return ((null != objects) ? objects.size() : 0);
 }
 @Override
 public long getItemId(int position)
 {
  // The row id is just the position; the items have no stable id of their own.
  return position;
 }
 @Override
 public RSSItem getItem(int position)
 {
  return ((null != objects) ? objects.get(position) : null);
 }
 @Override
 public View getView(int position, View convertView, ViewGroup parent)
 {
  View view = convertView;
  // Reuses a recycled row view when one is given and inflates a new one otherwise, so both colour
  // branches must set every field.
  if(null == view)
  {
   LayoutInflater vi = (LayoutInflater)RSSListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   view = vi.inflate(R.layout.rssitemview, null);
  }
  RSSItem data = objects.get(position);
  if(null != data)
  {
   TextView title = (TextView)view.findViewById(R.id.txtTitle);
   TextView date = (TextView)view.findViewById(R.id.txtDate);
   // Read state is looked up by date and title; read rows are grey, unread ones white at partial
   // alpha (the 8-digit #AARRGGBB form).
   if(escuchados.containsEscuchado(data.date, data.title)){
	  title.setTextColor(Color.parseColor("#a3a3a3"));
	  date.setTextColor(Color.parseColor("#a3a3a3"));
   }
   else{
	  title.setTextColor(Color.parseColor("#b3ffffff"));
	  date.setTextColor(Color.parseColor("#b3ffffff"));
   }
   // The title goes through Html.fromHtml so that markup and entities in the feed text render as
   // text.
   title.setText(Html.fromHtml(data.title));
   date.setText(data.date);
  }
  return view;
 }
}



}
