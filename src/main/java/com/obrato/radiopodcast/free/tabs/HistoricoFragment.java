/*
 * Reads the played episodes synchronously from Historico in onResume and builds a fresh adapter
 * each time, so positions saved by the player bar show on return. The adapter and the tap handler
 * both read the items field. A tap passes the whole RSSItem as the "data" extra to
 * PodcastActivity.
 */
package com.obrato.radiopodcast.free.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrato.radiopodcast.free.PodcastActivity;
import com.obrato.radiopodcast.free.R;
import com.obrato.radiopodcast.free.data.Historico;
import com.obrato.radiopodcast.free.rssreader.RSSItem;

import java.util.ArrayList;

/**
 * Lists the episodes played; a tap opens one again at the position it was left.
 */
public class HistoricoFragment extends Fragment {
		private ListView myList;
		private ArrayList<RSSItem> items;

		@Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		            Bundle savedInstanceState) {
			   View rootView = inflater.inflate(R.layout.rsslistview, container, false);
			   myList = (ListView) rootView.findViewById(R.id.myList);

				myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						Intent podcastIntent = new Intent(view.getContext(), PodcastActivity.class);
						// items holds the list read at the last onResume, which is the list the
						// adapter shows, so the position matches the row tapped.
						podcastIntent.putExtra("data", items.get(position));
						startActivity(podcastIntent);
						getActivity().overridePendingTransition(R.anim.fade, R.anim.fade);
					}
				});

		    return rootView;
		 }

		@Override
		public void onResume() {
			super.onResume();
			// Read again on every resume, so what was played meanwhile shows.
			items = new Historico(getActivity()).getPrograms();
			// A new adapter on each resume, rather than a refresh, because items is replaced by a
			// new list each time.
			myList.setAdapter(new ListViewAdapter(getActivity(), R.layout.rssitemview, items));
		}

		private class ListViewAdapter extends ArrayAdapter<RSSItem> {

			public ListViewAdapter (Context context, int textViewResourceId, ArrayList<RSSItem> items) {
					super(context, textViewResourceId, items);
			}

			// Vista de cada elemento de la lista
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
						view = getActivity().getLayoutInflater().inflate(R.layout.rssitemview,null);
				}
				RSSItem item = items.get(position);
				((TextView) view.findViewById(R.id.txtTitle)).setText(Html.fromHtml(item.title));
				((TextView) view.findViewById(R.id.txtDate)).setText(item.date);
				return view;
			}
		}
}
