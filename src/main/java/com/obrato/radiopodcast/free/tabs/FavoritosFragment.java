/*
 * Lists the user's favorite programs from the Favoritos store and lets the user open them or
 * toggle them as favorites. onResume rebuilds the items list each time the fragment shows, turning
 * each stored "station:program" string into a "program (station)" label that ListViewAdapter draws
 * with a star reflecting the store. Tapping a row parses the label back into station and program,
 * starts RetrieveURLTask to look up the feed URL, waits for it through the shared volatile url
 * field, and opens RSSListActivity. A long press and the star icon both toggle the program in the
 * store and swap the star image without rebuilding the list.
 */
package com.obrato.radiopodcast.free.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrato.radiopodcast.free.R;
import com.obrato.radiopodcast.free.beans.IconBasicListItem;
import com.obrato.radiopodcast.free.data.DataBaseConnection;
import com.obrato.radiopodcast.free.data.Favoritos;
import com.obrato.radiopodcast.free.rssreader.RSSListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class FavoritosFragment extends Fragment {
		private ListView myList;
		private ListViewAdapter listViewAdapter;
		private Favoritos favoritos;
		/**
		 * Written by RetrieveURLTask on its background thread and polled by the click handler;
		 * volatile so the polling thread sees the write.
		 */
		private volatile String url;
		/**
		 * Rebuilt by onResume and shared with the adapter and the long-click handler, which both
		 * index it by list position.
		 */
		private ArrayList<IconBasicListItem> items;
		
		@Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		            Bundle savedInstanceState) {
			   View rootView = inflater.inflate(R.layout.rsslistview, container, false);
			   // Created here so that onResume, which runs after onCreateView, and every handler
			   // use this single store.
			   favoritos = new Favoritos(getActivity());
			   myList = (ListView) rootView.findViewById(R.id.myList);

				myList.setTextFilterEnabled(true); 
				myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						Intent myIntent = new Intent(view.getContext(),RSSListActivity.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						TextView title = (TextView) view.findViewById(R.id.txtBasicItem);
						
						// The label has the form "program (station)": for "Morning Show (Radio 1)"
						// this takes "Radio 1" from between the parentheses, and the next line
						// takes "Morning Show", dropping the space before "(" through the -1. A
						// label without both parentheses makes substring throw.
						String nomEmisora = title.getText().toString().substring(title.getText().toString().indexOf("(")+1, title.getText().toString().indexOf(")"));
						String nomPrograma = title.getText().toString().substring(0, title.getText().toString().indexOf("(")-1);
						
						myIntent.putExtra("emisora", nomEmisora);
						myIntent.putExtra("programa", nomPrograma);
						// Cleared first so the wait loop below only stops early on a URL fetched
						// for this click.
						url  = null;
						
						new RetrieveURLTask().execute(nomEmisora,nomPrograma);
	                    
                    	// Polls every 500 ms for at most 10 rounds, about five seconds, and an
                    	// interruption counts as an extra round. If the lookup has not finished by
                    	// then, url is still null when it goes into the intent.
                    	for(int time=0; url==null && time<10; time++)
	                    	try {Thread.sleep(500);} catch (InterruptedException e) {time++;}	                    
	                    myIntent.putExtra("url", url);
	                    
	                    startActivity(myIntent);
	                    getActivity().overridePendingTransition(R.anim.fade, R.anim.fade);	                        						
					}
					

					
				});
				
				myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

					@Override
					public boolean onItemLongClick(AdapterView<?> adapter, View view,int position, long id) {
						// Parses the label from the backing list rather than from the row view,
						// using the same "program (station)" split as the click handler.
						IconBasicListItem item = items.get(position);
			    		String nomEmisora = item.getValue().substring(item.getValue().indexOf("(")+1, item.getValue().indexOf(")"));
			    		String programa = item.getValue().substring(0, item.getValue().indexOf("(")-1);
			    		
		        		// Only this row's star changes; the list is not rebuilt, so a removed
		        		// program stays visible until the next onResume.
		        		final ImageView icon = (ImageView)view.findViewById(R.id.iconBasicItem);
			    		
			    		// Si existe en favoritos lo borramos, si no lo añadimos
			    		if(favoritos.existProgram(nomEmisora, programa)){
			    			Toast.makeText(getActivity(), getResources().getString(R.string.deleteFavorites), Toast.LENGTH_SHORT).show(); 
			    			favoritos.deleteProgram(nomEmisora, programa);
			    			icon.setImageResource(R.drawable.btn_star_big_off);
			    		}
			    		else{
			    			Toast.makeText(getActivity(), getResources().getString(R.string.addFavorites), Toast.LENGTH_SHORT).show(); 
			    			favoritos.addProgram(nomEmisora, programa);
			    			icon.setImageResource(R.drawable.btn_star_big_on);
			    		}
						
						// Returning true consumes the long press, so onItemClick does not also
						// fire for it.
						return true;
					}
				});
				
				
		    
		    return rootView;
		 }
		
		@Override
		public void onResume() {
			super.onResume();
		   
			// Each stored entry has the form "station:program".
			String[] programas = favoritos.getPrograms();
				
			// Sorts the raw strings, so entries group by station name first and then by program.
			Arrays.sort(programas);

			items = new ArrayList<IconBasicListItem>();
			
			for(int i=0; i<programas.length; i++){
				// Only the first two ":"-separated tokens are used, and an entry without ":" makes
				// the second nextToken throw. For example, "Radio 1:Morning Show" becomes the
				// label "Morning Show (Radio 1)".
				StringTokenizer st = new StringTokenizer(programas[i], ":");
				String emisora = st.nextToken();
				String programa = st.nextToken();
				
				items.add(new IconBasicListItem(programa + " (" + emisora + ")"));	
			}
			
			// A fresh adapter on each resume makes the list match the store as it is now,
			// including any change made while the fragment was hidden.
			listViewAdapter = new ListViewAdapter (getActivity(), R.layout.iconbasicitem, items);
			myList.setAdapter(listViewAdapter);
		  }
		
		/**
		 * Draws each label with a star whose state is read from the store when the row is bound,
		 * and wires the star to toggle the program in the store.
		 */
		private class ListViewAdapter extends ArrayAdapter<IconBasicListItem> {

			private ArrayList<IconBasicListItem> items;

			public ListViewAdapter (Context context, int textViewResourceId, ArrayList<IconBasicListItem> items) {
					super(context, textViewResourceId, items);
					this.items = items;
			}

			@Override

			public int getCount() {
				// A null list gives an empty list view instead of an exception.
				return (items != null) ? this.items.size() : 0;
			}

			/**
			 * The position serves as the id because items carry no identifier of their own.
			 */
			public long getItemId(int position) {
				return position;
			}

			public IconBasicListItem getItem(int position) {
				return  (items != null) ? this.items.get(position) : null;
			}

			// Vista de cada elemento de la lista
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
			 
				//Evitar el parpadeo por acceso a memoria
				if (view == null) { 

						//Obtenemos el servicio
						LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						//Instanciamos el modelo de view
						view = vi.inflate(R.layout.iconbasicitem,null);
				}

				// Obtenemos el objeto por la posicion. 
				final IconBasicListItem listItem = items.get(position);
				// Rows are reused through convertView, so the text, the icon and the click
				// listener are all set again for each position.
				if (listItem != null) {

						//Asociamos la informacion con el view y la mostramos
						TextView title = (TextView) view.findViewById(R.id.txtBasicItem);
						final ImageView icon = (ImageView)view.findViewById(R.id.iconBasicItem);
						
						//Elemento valor seleccionado
		          		title.setText(listItem.getValue());
		          		
		          		//Dependiendo del caso, asignamos el icono correspondiente
			    		final String emisora = title.getText().toString().substring(title.getText().toString().indexOf("(")+1, title.getText().toString().indexOf(")"));
			    		// Uses the same label parsing; emisora and programa are final so the click
			    		// listener below captures this row's values.
			    		final String programa = title.getText().toString().substring(0, title.getText().toString().indexOf("(")-1);
			    		
			    		// Si existe en la base de datos lo marcamos como favorito
			    		if(favoritos.existProgram(emisora, programa))
			    			icon.setImageResource(R.drawable.btn_star_big_on);
			    		// Si no existe en la base de datos lo marcamos como no favorito
			    		else
			    			icon.setImageResource(R.drawable.btn_star_big_off);
			    		
			    		//Accion de click
		          		icon.setOnClickListener(new View.OnClickListener() {
	          			        // Checks the store again on every click rather than trusting the
	          			        // drawn icon, so repeated clicks alternate between delete and add.
	          			        @Override
	          				public void onClick(View v) {
		          				//Si existe lo borramos
		          				if(favoritos.existProgram(emisora, programa))
		          				{
		          					Toast.makeText(getActivity(), getResources().getString(R.string.deleteFavorites), Toast.LENGTH_SHORT).show(); 
		          					favoritos.deleteProgram(emisora, programa);
		          					icon.setImageResource(R.drawable.btn_star_big_off);
		          				}
		          				//Si no existe lo añadimos
		          				else
		          				{
		          					Toast.makeText(getActivity(), getResources().getString(R.string.addFavorites), Toast.LENGTH_SHORT).show(); 
		          					favoritos.addProgram(emisora, programa);
		          					icon.setImageResource(R.drawable.btn_star_big_on);
		          				} 
			          				
	          				}
		          		});
				}

				return view;
			}
		
		}
		
		/**
		 * Fills the shared url field with the stored URL for the given station and program; it
		 * hands nothing back to the UI thread, so the click handler polls the field instead.
		 */
		private class RetrieveURLTask extends AsyncTask<String, Void, Void> {
		     @Override
			 protected Void doInBackground(String... params) {

		    	 DataBaseConnection db = new DataBaseConnection(getActivity());
		    	 // params[0] is the station and params[1] the program, in the order onItemClick
		    	 // passes them.
		    	 url = db.getURL(params[0], params[1]);
		    	 
		    	  return null;
			 }
		 }
		
}
