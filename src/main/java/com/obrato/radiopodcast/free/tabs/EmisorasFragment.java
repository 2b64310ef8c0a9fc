/*
 * onCreateView inflates the list and sets the tap handler, then starts RetrieveEmisoras only when
 * a network is connected. The task reads the stations through DataBaseConnection off the UI
 * thread. onPostExecute stores them in the emisoras field and sets the adapter. The adapter and
 * the tap handler both index that one field, so a row's position is also the station it opens. A
 * tap hands the station's id, name and logo bytes to ProgramasActivity as extras.
 */
package com.obrato.radiopodcast.free.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import com.obrato.radiopodcast.free.ProgramasActivity;
import com.obrato.radiopodcast.free.R;
import com.obrato.radiopodcast.free.beans.Emisora;
import com.obrato.radiopodcast.free.data.DataBaseConnection;
import com.obrato.radiopodcast.free.util.Connectivity;

import java.util.List;

/**
 * Lists the stations of the current country, each with its logo; a tap opens its programmes.
 */
public class EmisorasFragment extends Fragment {
		private ListView myList;
		private List<Emisora> emisoras;

		@Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		            Bundle savedInstanceState) {
			   View rootView = inflater.inflate(R.layout.rsslistview, container, false);
			   myList = (ListView) rootView.findViewById(R.id.myList);

				myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// emisoras is assigned only in onPostExecute, and rows to tap exist only
						// once the adapter is set there, so the field is filled by the time this
						// runs.
						Emisora emisora = emisoras.get(position);
						Intent myIntent = new Intent(view.getContext(),ProgramasActivity.class);
						myIntent.putExtra("idEmisora", emisora.getId_emisora());
						myIntent.putExtra("nomEmisora", emisora.getNom_emisora());
						myIntent.putExtra("imgEmisora", emisora.getImagen());
						startActivity(myIntent);
						getActivity().overridePendingTransition(R.anim.fade, R.anim.fade);
					}
				});

				// Without a connected network no task starts, and the list stays empty until the
				// view is created again.
				if (Connectivity.isAvaiable(getActivity()))
					new RetrieveEmisoras().execute();

		    return rootView;
		 }

		private class ListViewAdapter extends ArrayAdapter<Emisora> {

			public ListViewAdapter (Context context, int textViewResourceId, List<Emisora> items) {
					super(context, textViewResourceId, items);
			}

			// Vista de cada elemento de la lista
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
						// A new row is inflated only when the list has no recycled view to reuse.
						view = getActivity().getLayoutInflater().inflate(R.layout.iconbasicitem,null);
				}
				// Reads the fragment's field rather than getItem, which is the same list since
				// that field was passed to this adapter.
				Emisora emisora = emisoras.get(position);
				((TextView) view.findViewById(R.id.txtBasicItem)).setText(emisora.getNom_emisora());
				((ImageView) view.findViewById(R.id.iconBasicItem)).setImageBitmap(BitmapFactory.decodeByteArray(emisora.getImagen(), 0, emisora.getImagen().length));
				return view;
			}
		}

		/**
		 * Reads the stations off the UI thread; the list stays empty when there are none.
		 */
		private class RetrieveEmisoras extends AsyncTask<Void, Void, List<Emisora>> {
		     @Override
			 protected List<Emisora> doInBackground(Void... params) {
		    	 // Runs on a background thread, as the database and network calls would block the
		    	 // UI thread.
		    	 return new DataBaseConnection(getActivity()).getEmisoras();
			 }

		     @Override
		     protected void onPostExecute(List<Emisora> result) {
		    	 emisoras = result;
		    	 // A null result leaves the list without an adapter, so it stays empty.
		    	 if (emisoras != null)
		    		 myList.setAdapter(new ListViewAdapter(getActivity(), R.layout.iconbasicitem, emisoras));
		     }
		 }
}
