/*
 * Static helpers: a region code taken from the package name and cached, left zero padding, and a
 * per-region check of whether a stored update date is current, saving the new date to default
 * preferences when it is not.
 */
package com.obrato.radiopodcast.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utiles {

	public static boolean exit = false;
	private static String locale;

	public Utiles() {}

	public static String getLocale(Context ctx) {
		// Computed only once; if no keyword matches, it stays null and is checked again on the
		// next call.
		if (locale == null) {
			String name = ctx.getPackageName();
			if (name.toLowerCase().contains("spain")) {
				locale = "ES";
			} else if (name.toLowerCase().contains("france")) {
				locale = "FR";
			} else if (name.toLowerCase().contains("uk")) {
				locale = "UK";
			} else if (name.toLowerCase().contains("germany")) {
				locale = "GR";
			} else if (name.toLowerCase().contains("ireland")) {
				locale = "IR";
			}
		}
		return locale;
	}
	
	public static void setLocale(String locale){
		Utiles.locale = locale;
	}

	/**
	 * Pads on the left until the length is reached, e.g. ("7", 3) gives "007". Longer strings are
	 * returned unchanged.
	 */
	public static String anadirCeros(String codigo, int nCeros) {
		while (codigo.length() < nCeros) {
			codigo = "0" + codigo;
		}
		return codigo;
	}

	/**
	 * Returns true only when a stored date exists and is not earlier than last_update. Missing,
	 * unparsable or older dates give false, and the new date is then stored.
	 */
	public boolean is_update(Context ctx, String last_update, String type) {
		boolean res = true;
		// The key is built from the cached region code, e.g. "ES_news_update".
		String codigo = locale + "_" + type + "_update";
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		try {
			String save_update = pref.getString(codigo, null);
			if (save_update == null || last_update == null) {
				res = false; // no hay dato
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				if (sdf.parse(save_update).before(sdf.parse(last_update))) {
					res = false; // hay actualización
				}
			}
		} catch (ParseException e) {
			res = false; // no hay dato
		}
		// Saving here makes a later call with the same date return true.
		if (!res && last_update != null) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(codigo, last_update);
			editor.commit();
		}
		return res;
	}
}
