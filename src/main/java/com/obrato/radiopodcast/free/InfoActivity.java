/*
 * Fills an information screen with labels and values from string resources, and turns the web
 * address, the email address and two description lines into tappable links. It does this by
 * building HTML anchors, parsing them with Html.fromHtml and attaching LinkMovementMethod. The
 * action bar's up arrow closes the screen through the back behaviour. The info menu entry opens a
 * new copy of this same screen with a fade transition.
 */
package com.obrato.radiopodcast.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.obrato.radiopodcast.free.util.Utiles;

public class InfoActivity  extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.info);
		
		//Enable back Button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView txtAuthor = (TextView) findViewById(R.id.author);	
		txtAuthor.setText(getResources().getString(R.string.author));

		TextView txtAuthorValue = (TextView) findViewById(R.id.author_value);	
		txtAuthorValue.setText(getResources().getString(R.string.author_value));	

		TextView txtWeb = (TextView) findViewById(R.id.web);	
		txtWeb.setText(getResources().getString(R.string.web));

		TextView txtWebValue = (TextView) findViewById(R.id.web_value);		
		// The same resource string is used as both the href and the visible text, so the link
		// shows exactly the address it opens.
		txtWebValue.setText(Html.fromHtml("<a href=\""+getResources().getString(R.string.web_value)+"\">"+getResources().getString(R.string.web_value)+"</a>"));
		// Without LinkMovementMethod the anchor is styled as a link but taps on it do nothing.
		txtWebValue.setMovementMethod(LinkMovementMethod.getInstance());

		TextView txtEmail = (TextView) findViewById(R.id.email);	
		txtEmail.setText(getResources().getString(R.string.email));		

		TextView txtEmailValue = (TextView) findViewById(R.id.email_value);		
		String mail = getResources().getString(R.string.email_value);
		// The subject is the word RadioPodcast followed directly, with no separator, by whatever
		// Utiles.getLocale returns for this context.
		txtEmailValue.setText(Html.fromHtml("<a href=\"mailto:"+mail+"?subject=RadioPodcast"+ Utiles.getLocale(this) + "\">"+mail+"</a>"));
		txtEmailValue.setMovementMethod(LinkMovementMethod.getInstance());

		TextView txtDescription = (TextView) findViewById(R.id.description_info1);		
		// The resource text is followed by two fixed anchors to the developer's social pages, so
		// the string resource itself needs no markup.
		txtDescription.setText(Html.fromHtml(getResources().getString(R.string.description_info1) + " <a href=\"https://www.facebook.com/ExampleDevPage\">facebook</a> o <a href=\"https://twitter.com/#!/ExampleDevPage\">twitter</a>"));
		txtDescription.setMovementMethod(LinkMovementMethod.getInstance());

		TextView txtDescription2 = (TextView) findViewById(R.id.description_info2);		
		txtDescription2.setText(Html.fromHtml(getResources().getString(R.string.description_info2) + " <a href=\"https://play.google.com/store/apps/developer?id=Example+Dev\">market</a>"));
		txtDescription2.setMovementMethod(LinkMovementMethod.getInstance());

		TextView txtDescription3 = (TextView) findViewById(R.id.description_info3);				
		// This line is plain text with no anchors, so it gets no movement method.
		txtDescription3.setText(getResources().getString(R.string.description_info3));
	}	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Starts true so the two handled cases report the selection as consumed; only the fallback
    	// branch asks the base class.
    	boolean result = true;
        // Handle item selection
        if (item.getItemId() == R.id.menu_info){
        	// Launched even when this screen is already showing, which stacks another copy on top
        	// of it.
        	Intent myIntent = new Intent(this, InfoActivity.class);
        	startActivity(myIntent);
        	overridePendingTransition(R.anim.fade, R.anim.fade);        	
        }else if (item.getItemId()== android.R.id.home){        //Back button
        	onBackPressed();
        }else{
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }	
}
