/*
 * Caches the program list of each station in the rp_programas table, keyed by id_emisora.
 * insertarProgramas replaces a station's whole list by calling borrar and then inserting each
 * program, so afterwards the table holds exactly the given list for that station. getProgramas
 * reads the list back sorted by name. Each method opens and closes its own connection.
 */
package com.obrato.radiopodcast.free.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obrato.radiopodcast.free.beans.Programa;
import com.obrato.radiopodcast.free.util.Utiles;

import java.util.ArrayList;
import java.util.List;

public class Programas extends Utiles {

	/**
	 * Used to build the DataBase helper that each method opens.
	 */
	private Context context;
	
	public Programas(Context context) {
		this.context = context;
	}
	
	

	/**
	 * @param id_emisora
	 * @return
	 */
	public List<Programa> getProgramas(String id_emisora) {
	
		// Stays null when the station has no rows, so callers get null rather than an empty list.
		List<Programa> lista = null;
		
		DataBase bbdd = new DataBase(context, "rp_programas",null, 1);
	    SQLiteDatabase db = bbdd.getReadableDatabase();
		
	    String[] args = new String[] {id_emisora}; 
	    Cursor cursor = db.rawQuery("select id_programa, nom_programa, url_rss from rp_programas where id_emisora = ? order by nom_programa asc", args);

	    if(cursor.moveToFirst()){
			
	    	// Presized from the cursor's row count.
	    	lista = new ArrayList<Programa>(cursor.getCount());
	        do{

	        	Programa itemBean = new Programa();

	        	itemBean.setIdPrograma(cursor.getInt(0));
	        	itemBean.setNomPrograma(cursor.getString(1));
	        	itemBean.setUrlRss(cursor.getString(2));

	        	lista.add(itemBean);
	        	
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		
		return lista;
	}
	
	/**
	 * @param id_emisora
	 */
	public void borrar(String id_emisora) {
		DataBase bbdd = new DataBase(context, "rp_programas",null, 1);
	    SQLiteDatabase db = bbdd.getWritableDatabase();
	    if (db != null) {
	    	String sql = "DELETE FROM rp_programas where id_emisora = ?";
	    	SQLiteStatement insertStmt = db.compileStatement(sql);
	    	insertStmt.clearBindings();
	    	insertStmt.bindString(1, id_emisora);
	    	insertStmt.execute();
	    }
	    db.close();
	}

	
	/**
	 * @param programas
	 * @param id_emisora
	 */
	public void insertarProgramas(List<Programa> programas, String id_emisora) {
		//Si aparece en los programas, entonces primero borramos todos los programas de esa emisora. De este modo si no existe quitaremos los programas antiguos de esa emisora y si existe insertaremos los nuevos.
		borrar(id_emisora);
		
		DataBase bbdd = new DataBase(context, "rp_programas",null, 1);
		SQLiteDatabase db = bbdd.getWritableDatabase();
	    
	    if(db != null)
	    {
	    	//Insertamos los programas
	    	for (Programa itemBean : programas)
	    	{
		    	String sql = "INSERT INTO rp_programas (id_programa, nom_programa, url_rss, id_emisora) VALUES (?, ?, ?, ?)";
		    	SQLiteStatement insertStmt = db.compileStatement(sql);
		    	insertStmt.clearBindings();
		    	insertStmt.bindLong(1, itemBean.getIdPrograma());
		    	insertStmt.bindString(2, itemBean.getNomPrograma());
		    	insertStmt.bindString(3, itemBean.getUrlRss());
		    	// id_emisora must be a plain number, since it is parsed here after the old rows
		    	// were already deleted; a non-numeric value throws NumberFormatException.
		    	insertStmt.bindLong(4, Long.parseLong(id_emisora));
		    	insertStmt.executeInsert();
	    		
	    	}
	    }
	    db.close();
	}
	
}
