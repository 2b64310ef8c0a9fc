/*
 * Sends one error-report email about a failed program connection, built from params given as
 * station, program and URL, in that order.
 */
package com.obrato.radiopodcast.free.task;

import android.os.AsyncTask;
import android.util.Log;

import com.obrato.radiopodcast.free.util.email.GMailSender;

public class SendMailTask  extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		GMailSender sender = null;
		
		// If the sender cannot be built, the failure is logged and nothing is sent.
		try{
			sender = new GMailSender();
		}catch (Exception e) {
			Log.e("ERROR", "No he podido env\u00edar el email: " + e.getMessage());
			return null;
		}
		
		try{
			// Errors while sending are ignored.
			sender.sendMail("Error en conexi\u00f3n a programa", "Emisora: " + params[0] + " - Programa: " + params[1] + " - Url: " + params[2], "RadioPodcast", "support@mail.example");
		}catch (Exception e) {}
		
		return null;
	}

}
