/*
 * Downloads an image on a background thread and sets it as the background of a given TextView or
 * ImageView. execute takes the target view first and the image URL second. doInBackground records
 * the target in tv or iv and decodes the stream into a Drawable, and onPostExecute applies it on
 * the UI thread only if decoding succeeded.
 */
package com.obrato.radiopodcast.free.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class LoadImageURL extends AsyncTask<Object, Void, Drawable>
{	
		private ImageView iv = null;
		private TextView tv = null;
		
		protected Drawable doInBackground(Object... Obj)
		{
			Drawable d = null;
			try 
			{
				Object o = Obj[0];
				
				// A target of any other type leaves both fields null, so the image is fetched but
				// never shown.
				if(o instanceof TextView)
					tv = (TextView) o;
				else if(o instanceof ImageView)
					iv = (ImageView) o;
				
				String url = Obj[1].toString();
				
				URL imgURL = new URL(url);
				
				InputStream is = (InputStream) imgURL.getContent();
				d = Drawable.createFromStream(is, "name");
				is.close();
				
			} 
			catch (Exception e) 
			{
				// Any failure is logged and leaves d null, which onPostExecute then skips.
				Log.e("ERROR", "No he podido cargar la imagen: " + e.getMessage());
			}
			
			return d;
		}
		
		protected void onPostExecute(Drawable d)
		{
			if(d != null)
			{
				if(tv != null)
					tv.setBackgroundDrawable(d);
				else if(iv != null)
					iv.setBackgroundDrawable(d);
			}
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
}
