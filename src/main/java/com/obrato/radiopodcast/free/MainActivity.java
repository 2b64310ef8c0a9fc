/*
 * Extends Player, so the player bar and the MusicService binding from Player.onCreate come with
 * the start screen. A stored "pais" preference shows the tabs at once. Without one, a dialog asks
 * for the country, saves it and then shows the tabs. The menu's info item opens InfoActivity.
 */
package com.obrato.radiopodcast.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.obrato.radiopodcast.free.player.Player;
import com.obrato.radiopodcast.free.tabs.EmisorasFragment;
import com.obrato.radiopodcast.free.tabs.FavoritosFragment;
import com.obrato.radiopodcast.free.tabs.HistoricoFragment;
import com.obrato.radiopodcast.free.util.Utiles;

/**
 * Start screen: the tabs of stations, favourites and history of the country chosen. The first
 * time, the country is asked for and kept.
 */
public class MainActivity extends Player {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.tabs);
		// Player.onResume finishes any player screen while Utiles.exit is true, so it is cleared
		// here first, or the start screen would close as soon as it resumed.
		Utiles.exit = false;

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getString("pais", null) != null) {
			showTabs(pref.getString("pais", null));
		} else {
			// Not cancelable, so the only way past this dialog is to pick a country; until then
			// the pager has no adapter and no tab exists.
			new AlertDialog.Builder(this)
			.setTitle(R.string.pais_title)
			.setCancelable(false)
			.setItems(R.array.paises, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String pais = getResources().getStringArray(R.array.paises)[which];
					// commit writes synchronously, so the choice is already stored if the app is
					// killed right after, and the next launch skips the dialog.
					pref.edit().putString("pais", pais).commit();
					showTabs(pais);
				}
			})
			.show();
		}
	}

	private void showTabs(String pais) {
		// The locale is set before the adapter exists, so the tab fragments created below see the
		// chosen country from their first load.
		Utiles.setLocale(pais);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				// Position 0 is stations, 1 is favourites, anything else is history. getCount of 3
				// keeps positions in 0..2, and R.array.tabs must list its titles in this same
				// order.
				return position == 0 ? new EmisorasFragment() : position == 1 ? new FavoritosFragment() : new HistoricoFragment();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getResources().getStringArray(R.array.tabs)[position];
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_info) {
			startActivity(new Intent(this, InfoActivity.class));
			overridePendingTransition(R.anim.fade, R.anim.fade);
			return true;
		}
		// Items other than info fall through to MenuActivity's handling.
		return super.onOptionsItemSelected(item);
	}
}
