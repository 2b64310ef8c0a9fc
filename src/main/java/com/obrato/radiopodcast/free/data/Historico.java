/*
 * Keeps a per-locale listening history of RSS items in the rp_historico table. Each method opens
 * its own DataBase helper and closes the connection before it returns. addProgram first normalises
 * an item with limpiarDatos, then skips it if existeProgram finds a row with the same date, title,
 * duration, position and locale. Each row is identified by its creation_date stamp, which has
 * minute precision; updateHistoricoImage and borrar find rows by that stamp, so rows stamped in
 * the same minute are changed together. getPrograms reads the history and prunes it in the same
 * pass.
 */
package com.obrato.radiopodcast.free.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.util.Utiles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Historico extends Utiles{

	
	/**
	 * Used both to open the database helper and to get the locale that fills and filters the pais
	 * column.
	 */
	private Context context;
	
	public Historico(Context context) {
		this.context = context;
	}
	
	
	
	/**
	 * @param rssItem
	 */
	public void addProgram(RSSItem rssItem) {
		// A null item is ignored without error.
		if (rssItem != null) {
			// Comprobar y limpiar item
			rssItem = limpiarDatos(rssItem);
			
			// Enclosure, image and description are not part of the match, so an item that differs
			// only in those is treated as already stored.
			if (!existeProgram(rssItem)) {
				
				DataBase bbdd = new DataBase(context, "rp_historico",null, 1);
			    SQLiteDatabase db = bbdd.getWritableDatabase();
			    if(db != null) {
			    	String sql = "INSERT INTO rp_historico (date, title, enclosure, duration, playerCurrentPosition, image_url, description, pais, creation_date, image_bin) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			    	SQLiteStatement insertStmt = db.compileStatement(sql);
			    	insertStmt.clearBindings();
			    	insertStmt.bindString(1,rssItem.date);
			    	insertStmt.bindString(2,rssItem.title);
			    	insertStmt.bindString(3,rssItem.enclosure);
			    	insertStmt.bindString(4,rssItem.duration);
			    	// The position is stored as text, the same form existeProgram compares
			    	// against.
			    	insertStmt.bindString(5,rssItem.playerCurrentPosition + "");
			    	insertStmt.bindString(6,rssItem.image_url);
			    	insertStmt.bindString(7,rssItem.description);
			    	// Tags the row with the current locale, so getPrograms and existeProgram only
			    	// see rows of that locale.
			    	insertStmt.bindString(8,getLocale(context));
			    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			    	// This minute stamp becomes the row's identifier; an item added in the same
			    	// minute as another shares the stamp with that row.
			    	insertStmt.bindString(9,sdf.format(new Date()));
			    	// bindBlob rejects null, so a missing image is stored as a zero-length blob.
			    	if (rssItem.image_bin == null) rssItem.image_bin = new byte[]{};
			    	insertStmt.bindBlob(10,rssItem.image_bin);
			    	insertStmt.executeInsert();
			    }
			    db.close();
		    }
		}
	}

	/**
	 * @param rssItem
	 */
	public boolean existeProgram(RSSItem rssItem) {
		boolean existe = false;
		
		DataBase bbdd = new DataBase(context, "rp_historico",null, 1);
	    SQLiteDatabase db = bbdd.getReadableDatabase();
		
		// The argument order must follow the placeholders: date, title, duration, position, pais.
		String[] args = new String[] {rssItem.date, rssItem.title, rssItem.duration, rssItem.playerCurrentPosition+"", getLocale(context)}; 
		Cursor cursor = db.rawQuery("select date, title, duration, playerCurrentPosition from rp_historico where date = ? and title = ? and duration = ? and playerCurrentPosition = ? and pais = ?", args);
		// One matching row is enough; the columns it reads are not used.
		if(cursor.moveToFirst()){
			existe = true;
		}
		
		cursor.close();
		db.close();
		
		return existe;
	}
	
	/**
	 * Returns at most 100 entries of the current locale that are younger than one month, newest
	 * creation_date first (the dd/MM/yyyy HH:mm stamp is sorted as yyyyMMddHH:mm). Every other
	 * row read is deleted on the way.
	 */
	public ArrayList<RSSItem> getPrograms() {
		
		ArrayList<RSSItem> lista = new ArrayList<RSSItem>();
		
		try {//Ante cualquier error de lectura se elimina el historico
			
			DataBase bbdd = new DataBase(context, "rp_historico",null, 1);
		    SQLiteDatabase db = bbdd.getReadableDatabase();
			
			String[] args = new String[] {getLocale(context)}; 
			Cursor cursor = db.rawQuery("select date, title, enclosure, duration, playerCurrentPosition, image_url, description, creation_date, image_bin from rp_historico where pais = ? order by substr(creation_date, 7, 4) || substr(creation_date, 4, 2) || substr(creation_date, 1, 2) || substr(creation_date, 12) desc", args);
			
			if(cursor.moveToFirst()){
				
				do{
					//Si la fecha es para borrar, borramos el item en una sola consulta
					Calendar c = Calendar.getInstance();
				    // The one-month cutoff is recomputed for every row from the current time.
				    c.setTime(new Date());
				    //Mes menos
				    c.add(Calendar.MONTH, -1);
				     
				    try {
				    	// A row is kept only while fewer than 100 are kept and its stamp is
				    	// strictly after now minus one calendar month. For example, with 120
				    	// recent rows the first 100 in sort order are returned, and the other 20
				    	// fall to the else branch and are deleted.
				    	if (lista.size() < 100 && new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(cursor.getString(7)).after(c.getTime()) ) {
				    		
				    		// Column indexes follow the select list: 0 date, 1 title, 2 enclosure,
				    		// 3 duration, 4 playerCurrentPosition, 5 image_url, 6 description, 7
				    		// creation_date, 8 image_bin.
				    		RSSItem rssItem = new RSSItem (cursor.getString(1), cursor.getString(0), null, cursor.getString(6), cursor.getString(2), null, cursor.getString(5), cursor.getString(3), cursor.getString(4), cursor.getString(7), cursor.getBlob(8));
					    	
					    	lista.add(rssItem);
				    		
				    	}else {
				    		// borrar matches on the stamp alone, so every row sharing that minute
				    		// is removed, whatever its locale.
				    		borrar(cursor.getString(7));
				    	}
					} catch (ParseException e) {
						// A stamp that cannot be parsed is treated like an expired one.
						borrar(cursor.getString(7));
					}
				}while(cursor.moveToNext());
			}
			cursor.close();
			db.close();
			
		} catch (Exception e) {
			// Any other failure while reading empties the whole table, and the caller still gets
			// the items collected before the failure.
			eliminarHistorico();
		}
		
		return lista;
	}
	

	/**
	 * Stores the image bytes on every row whose creation_date equals the given stamp, the same
	 * stamp getPrograms puts in each item it returns.
	 */
	public void updateHistoricoImage(String creation_date, byte[] image) {
		DataBase bbdd = new DataBase(context, "rp_historico",null, 1);
	    SQLiteDatabase db = bbdd.getWritableDatabase();
	    if (db != null) {
	    	String sql = "UPDATE rp_historico SET image_bin = ? where creation_date = ?";
	    	SQLiteStatement insertStmt = db.compileStatement(sql);
	    	insertStmt.clearBindings();
	    	insertStmt.bindBlob(1,image);
	    	insertStmt.bindString(2, creation_date);
	    	insertStmt.execute();
	    }
	    db.close();
	}

	/**
	 * Deletes every row of every locale; getPrograms calls this when reading fails.
	 */
	public void eliminarHistorico() {
		DataBase bbdd = new DataBase(context, "rp_historico",null, 1);
	    SQLiteDatabase db = bbdd.getWritableDatabase();
	    if (db != null) {
	    	String sql = "DELETE FROM rp_historico";
	    	SQLiteStatement insertStmt = db.compileStatement(sql);
	    	insertStmt.clearBindings();
	    	insertStmt.execute();
	    }
	    db.close();
	}
	
	/**
	 * Deletes the rows with the given creation_date stamp; getPrograms calls it for each row it
	 * does not keep.
	 */
	public void borrar(String creation_date) {
		DataBase bbdd = new DataBase(context, "rp_historico", null, 1);
		SQLiteDatabase db = bbdd.getWritableDatabase();
		if (db != null) {
			String sql = "DELETE FROM rp_historico where creation_date = ?";
			SQLiteStatement insertStmt = db.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindString(1, creation_date);
			insertStmt.execute();
		}
		db.close();
	}
	
	/**
	 * Revisar las variables para evitar un error
	 * @param rssItem
	 * @return
	 */
	private static RSSItem limpiarDatos(RSSItem rssItem) {
		// Each text field that is null or empty gets a placeholder, "--" or "0" for duration;
		// otherwise it loses its line feeds, so a title "Ep 1\nLive" becomes "Ep 1Live". The item
		// is changed in place and returned.
		if (rssItem.date == null || rssItem.date.length() == 0) rssItem.date = "--"; else if (rssItem.date != null) rssItem.date = rssItem.date.replaceAll("\n", "");
    	if (rssItem.title == null || rssItem.title.length() == 0) rssItem.title = "--"; else if (rssItem.title != null) rssItem.title = rssItem.title.replaceAll("\n", "");
    	if (rssItem.enclosure == null || rssItem.enclosure.length() == 0) rssItem.enclosure = "--"; else if (rssItem.enclosure != null) rssItem.enclosure = rssItem.enclosure.replaceAll("\n", "");
    	if (rssItem.duration == null || rssItem.duration.length() == 0) rssItem.duration = "0"; else if (rssItem.duration != null) rssItem.duration = rssItem.duration.replaceAll("\n", "");
    	if (rssItem.image_url == null || rssItem.image_url.length() == 0) rssItem.image_url = "--"; else if (rssItem.image_url != null) rssItem.image_url = rssItem.image_url.replaceAll("\n", "");
    	if (rssItem.description == null || rssItem.description.length() == 0) rssItem.description = "--"; else if (rssItem.description != null) rssItem.description = rssItem.description.replaceAll("\n", "");
		return rssItem;
	}
	
}
