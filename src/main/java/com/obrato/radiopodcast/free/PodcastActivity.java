/*
 * Shows one podcast item received through the launching intent, on top of the playback behaviour
 * inherited from Player. It offers buttons for a sleep timer, saving, sharing, and switching
 * between the item's description and its image. onCreate adopts the item, stopping playback only
 * when the title differs from the one already held, then builds the switcher view and wires each
 * button. onResume resumes or restarts playback and hides buttons that do not apply. The
 * description view, the inherited isText and isImage flags and data.image_bin are shared by the
 * view factory, the refresh button and updatePosition, which caches the loaded picture as JPEG
 * bytes and sets the icon once.
 */
package com.obrato.radiopodcast.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.obrato.radiopodcast.free.player.Player;
import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.task.DownloadTask;
import com.obrato.radiopodcast.free.task.LoadImageURL;
import com.obrato.radiopodcast.free.task.TimerTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class PodcastActivity extends Player {
	
	ImageButton saveButton;
	ImageButton shareButton;
	ImageButton timerButton;
	ImageButton refreshButton;
	TextSwitcher mTextSwitcher;
	TextView mTextDescription;
	/**
	 * Set once updatePosition has copied the loaded picture into data.image_bin and the icon, so
	 * that copy happens only once per activity instance.
	 */
	boolean setNewIcon = false; 
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
	        // Window features must be requested before any content view exists, so this call comes
	        // ahead of the base-class call that receives the layout.
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);    
		super.onCreate(savedInstanceState, R.layout.tabs);	

		//Hide Tab menu
		findViewById(R.id.pager).setVisibility(View.GONE);
		findViewById(R.id.a3).setVisibility(View.VISIBLE);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null && bundle.getSerializable("data")!=null){			
			RSSItem newItem = (RSSItem) bundle.getSerializable("data");	
			
			//The new item is different from the current one
			if(data==null || !data.title.equals(newItem.title)) {
				data = newItem;
				stopPlay();
			}
			
			//Discard image URLs too short to be valid
			if(data.image_url!=null && data.image_url.length()<10) data.image_url=null;
			
			// Clearing the cached bytes makes the view factory fetch the image from its URL again
			// and lets updatePosition cache it anew.
			data.image_bin = null;
			// Playback resumes from the position stored on the item, not from one kept by the
			// activity.
			playerCurrentPosition = data.playerCurrentPosition;
		}				
		
		TextView title = (TextView) findViewById(R.id.txtTitle2);		
		TextView date = (TextView) findViewById(R.id.txtDate2);		

		title.setText(Html.fromHtml(data.title));			
		date.setText(data.date);
		
		
		// Get the TextSwitcher view from the main layout
		mTextSwitcher = (TextSwitcher) findViewById(R.id.txtDescription2);
	
		// Set the ViewFactory of the TextSwitcher that will create TextView object when asked
		mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			// The image wins whenever a URL exists, and the description is shown only when there
			// is no image URL. With neither field, both flags end false and the view stays blank.
			// ViewSwitcher calls this factory once for each of its two children, so these checks
			// run twice.
			public View makeView() {
	            // create new textView and set the properties like color, size etc
	            TextView myText = new TextView(PodcastActivity.this);	                       
	            myText.setMovementMethod(new ScrollingMovementMethod());	            
	                
	            if(data.description!=null) { isText=true; isImage=false; }
	            else { isText=false; }
	            
	            if(data.image_url!=null) { isImage=true; isText=false; }
	            else { isImage=false; }	          

				if(isImage){
					if(data.image_url!=null && data.image_bin==null) {						
						// The bytes were cleared in onCreate, so this is the usual path; the task
						// receives the view to decorate along with the URL.
						new LoadImageURL().execute(myText,  data.image_url);
					}
					else{
						myText.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(data.image_bin, 0, data.image_bin.length)));
					}
					// The text is made transparent so only the background picture is visible,
					// while the view still holds the base text.
					myText.setText(baseText);
					myText.setTextColor(Color.TRANSPARENT);
				}
				else{
		            if(isText){	  		            	
		            	myText.setText(Html.fromHtml(data.description));
		            	myText.setTextColor(Color.WHITE);	            
	
		            	//Clean image because we want to show only text
		            	myText.setBackgroundDrawable(null);
		            	data.image_bin = null;
		            	icon.setImageBitmap(null);		            		            
		            }	  
				}
	    		
	            // return the view
	            return myText;
	        }
			
		});
		mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right));
		mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left));
		
		// Later toggles and updatePosition act only on this first child; the second child made by
		// the factory is never addressed here.
		mTextDescription = (TextView) mTextSwitcher.getChildAt(0); 
		
		timerButton = (ImageButton) findViewById(R.id.timer);
		timerButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				final Dialog dialog = new Dialog(PodcastActivity.this);
				dialog.setContentView(R.layout.time2_layout);
				dialog.setTitle(getResources().getString(R.string.timer_dialog_title));

				dialog.setCancelable(true);

				dialog.show();
				
				final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);

				// The picker starts at the current hour and minute, and this same calendar later
				// supplies the reference time for the delay.
				final Calendar calendar = Calendar.getInstance(Locale.US);
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

				Button btTime = (Button) dialog.findViewById(R.id.btTime);
				btTime.setOnClickListener(new OnClickListener() {			

					public void onClick(View v) {
						long val;						
						
						// Chooses today if the picked time is later than now, otherwise tomorrow.
						// A picked time equal to the current minute counts as tomorrow and gives a
						// full day.
						if(timePicker.getCurrentHour() > calendar.get(Calendar.HOUR_OF_DAY) ||
						  (timePicker.getCurrentHour() == calendar.get(Calendar.HOUR_OF_DAY) &&                    		 
						  timePicker.getCurrentMinute() > calendar.get(Calendar.MINUTE)) ){
							
							long actualMiliseconds = calendar.getTimeInMillis();							
							
							calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    		
                    		long newMiliseconds = calendar.getTimeInMillis();
                    		
                    		// Only hour and minute are replaced, so seconds and milliseconds
                    		// cancel out; at 22:30, picking 23:15 gives 45 minutes, 2,700,000 ms.
                    		val = newMiliseconds - actualMiliseconds;

						}
						else{
							long actualMiliseconds = calendar.getTimeInMillis();
							
							//Add 1 day
	                    	calendar.add(Calendar.DAY_OF_MONTH, 1);                    						
							
							calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    		
                    		long newMiliseconds = calendar.getTimeInMillis();
                    		
                    		val = newMiliseconds - actualMiliseconds;                    		
						}
						
						Toast.makeText(PodcastActivity.this, "RadioPodcast se apagará automáticamente a las "
								+ timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute(), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                        TimerTask tt = new TimerTask(PodcastActivity.this);                        
                        // The countdown loops on its thread until the end, so it gets a thread of the
                        // pool instead of holding the serial executor that every other task waits on.
                        tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, val);
					}
				});
			}
			});

		saveButton = (ImageButton) findViewById(R.id.save);
		saveButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {	
				new AlertDialog.Builder(PodcastActivity.this)
				.setTitle(R.string.alert_save_title)
				.setMessage(R.string.alert_save_body)
				.setPositiveButton(R.string.yes_button,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {							
						//1. Get current file name
						currentFileText = cleanFileName(currentFileText);
						// Appends the last four characters of the source path or URL, so a source
						// ending in .mp3 gives a cleaned title ending in .mp3.
						currentFileText += currentFile.substring(currentFile.length()-4, currentFile.length());
						
						//2. Save file in local device
						new DownloadTask(
								getApplicationContext(),
								currentFileText)
						.execute(currentFile,currentFileText);														
					}
				})
				.setNegativeButton(R.string.no_button,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();					
					}
				})
				.create().show();
			}
		});
		
		shareButton = (ImageButton) findViewById(R.id.share);
		shareButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {	
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, data.title);
				
				// A value starting with a slash is treated as a file on the device and shared as
				// an audio stream; anything else is shared as text, so the address itself is sent.
				if(currentFile.startsWith("/")){
					sharingIntent.setType("audio/*");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentFile)));
				}
				else{
					sharingIntent.setType("text/*");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(currentFile));
				}
			    PodcastActivity.this.startActivity(Intent.createChooser(sharingIntent, "Send options"));	
			}
			});
		
		refreshButton = (ImageButton) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {	
			    mFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade));
			    mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade));
				mFlipper.startFlipping();
				
				//Change text to image
				if(isText && !isImage){
					// With no cached bytes yet (image still loading or failed), it is fetched again.
					if(data.image_bin==null) new LoadImageURL().execute(mTextDescription, data.image_url);
					else mTextDescription.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(data.image_bin, 0, data.image_bin.length)));
					mTextDescription.setText(baseText);
					mTextDescription.setTextColor(Color.TRANSPARENT);
					isText=false;
					isImage=true;	
				}
				else if(!isText && isImage){
					//Change image to text
					mTextDescription.setBackgroundDrawable(null);
					mTextDescription.setText(Html.fromHtml(data.description));
					// Text shown after a toggle is grey, while the factory's first text is white.
					mTextDescription.setTextColor(Color.parseColor("#707070"));
					isText=true;
					isImage=false;
				}
					
				mFlipper.stopFlipping();
			}
		});		
	}
	
	@Override
	protected void updatePosition(){
		super.updatePosition();
		
		// The cast needs the background to be a BitmapDrawable, which both image paths in this
		// class set; once the copy is made, setNewIcon blocks further copies.
		if(!setNewIcon && data!=null && mTextDescription.getBackground()!=null){
			Bitmap bitmap =((BitmapDrawable)mTextDescription.getBackground()).getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
			// Quality 100 keeps the JPEG as close as the format allows to the shown bitmap; later
			// toggles reuse these bytes instead of downloading again.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			data.image_bin = stream.toByteArray();
			// The icon gets the cached picture, scaled by scaleBitmap with 150 as its size
			// argument.
			icon.setImageBitmap(scaleBitmap(data.image_bin,150));
			setNewIcon=true;
		}	
	}		
	
    @Override
    protected void onResume() {    	
		
        super.onResume();
        
        icon.setImageBitmap(null);

		//If we can reproduce this file, let's continue play it or start from beginning
		if(currentFile!=null) { 
			// Continues only when the music service exists and has moved past position zero;
			// otherwise playback starts from the beginning.
			if (musicService != null && musicService.getCurrentPosition()>0) continuePlayer();
			else startPlay();
		}
		
		//Hide icon
        icon.setVisibility(View.GONE);
        
        //Remove refresh button if this Item doesn't have both description and image
        if(data.description==null || data.image_url==null){
        	// This also covers image URLs dropped in onCreate for being shorter than ten
        	// characters, since those are set to null there.
        	refreshButton.setVisibility(View.GONE);
        }
        
        //Remove save button if this Item has local file, because we are already listening this file
        if(currentFile!=null && currentFile.startsWith("/")){
        	// A local file is recognised by its leading slash, the same test the share button
        	// uses.
        	saveButton.setVisibility(View.GONE);
        }
    }
	
}
