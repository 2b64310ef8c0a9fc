/*
 * Records which feed episodes have been listened to, keyed by their date and title strings and
 * tagged with the locale and a creation timestamp. addEscuchado cleans the item, inserts it and
 * then calls borrarEscuchados, which prunes rows older than two months through borrar.
 * containsEscuchado answers whether a date and title pair is already recorded.
 */
package com.obrato.radiopodcast.free.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obrato.radiopodcast.free.rssreader.RSSItem;
import com.obrato.radiopodcast.free.util.Utiles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Escuchados extends Utiles {

	private Context context;
	
	public Escuchados(Context context) {
		this.context = context;
	}

	/**
	 * Retorna si un programa existe o no en la lista de nuestros programas ya escuchados.
	 */
	public boolean containsEscuchado(String date, String title) {
		boolean existe = false;
		// A null or blank date or title returns false without opening the database.
		if (date != null && title != null && date.trim().length() > 0 && title.trim().length() > 0) {
        	DataBase bbdd = new DataBase(context, "rp_escuchados", null, 1);
        	SQLiteDatabase db = bbdd.getReadableDatabase();
        	String [] args = new String[] {date,title};
        	// Matches on date and title only, so an episode counts as listened whatever locale it
        	// was stored under.
        	Cursor cursor = db.rawQuery("select date from rp_escuchados where date = ? and title = ?", args);
        	if (cursor.moveToFirst()) {
        		existe = true;
        	}
        	cursor.close();
        	db.close();
		}
    	return existe;
    }

    /**
     * Agregamos un programa escuchado
     */
	@SuppressLint("SimpleDateFormat")
	public void addEscuchado(RSSItem item) {
        if (item != null) {
            // limpiarDatos edits the caller's item in place, so the caller sees the cleaned fields
            // afterwards.
            item = limpiarDatos(item);
            DataBase bbdd = new DataBase(context, "rp_escuchados", null, 1);
            SQLiteDatabase db = bbdd.getWritableDatabase();
            if (db != null) {
                String sql = "INSERT INTO rp_escuchados (date, title, pais, creation_date) VALUES (?, ?, ?, ?)";
                SQLiteStatement insertStmt = db.compileStatement(sql);
                insertStmt.clearBindings();
                insertStmt.bindString(1, item.date);
                insertStmt.bindString(2, item.title);
                insertStmt.bindString(3, getLocale(context));
                // Minute-resolution timestamp in the same dd/MM/yyyy HH:mm pattern that
                // borrarEscuchados parses back; if one pattern changed without the other, every
                // row would fail to parse and be deleted.
                insertStmt.bindString(4, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
                insertStmt.executeInsert();
            }
            db.close();
        }
        // Pruning runs on every call, even when item is null.
        borrarEscuchados();
    }
    
    /**
     * Deletes this locale's rows whose creation timestamp is not later than now minus two months,
     * and any row whose timestamp fails to parse; a row created exactly at the cutoff is deleted,
     * because after() is false for equal times.
     */
    @SuppressLint("SimpleDateFormat")
	public void borrarEscuchados() {
    	DataBase bbdd = new DataBase(context, "rp_escuchados", null, 1);
    	SQLiteDatabase db = bbdd.getReadableDatabase();
    	String [] args = new String[] {getLocale(context)};
    	Cursor cursor = db.rawQuery("select creation_date from rp_escuchados where pais = ?", args);
    	if (cursor.moveToFirst()) {
    		do {
    			Calendar c = Calendar.getInstance(); 
				c.setTime(new Date());
				c.add(Calendar.MONTH, -2);
				try {
					if (!new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(cursor.getString(0)).after(c.getTime())) {
						// borrar removes every row that has this timestamp string, so episodes
						// added within the same minute are deleted together.
						borrar(cursor.getString(0));
					}
				} catch (ParseException e) {
					borrar(cursor.getString(0));
				}
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	db.close();
    }
    
    /**
     * Borramos un programa escuchado.
     */
    public void borrar(String creation_date) {
    	DataBase bbdd = new DataBase(context, "rp_escuchados", null, 1);
        SQLiteDatabase db = bbdd.getWritableDatabase();
        if (db != null) {
            String sql = "DELETE FROM rp_escuchados where creation_date = ?";
            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.clearBindings();
            insertStmt.bindString(1, creation_date);
            insertStmt.execute();
        }
        db.close();
    }

    /**
     * Returns the same item after editing its fields in place: null or empty text becomes "--"
     * (duration becomes "0"), and any other value loses its newline characters, so a title
     * "Show\n" becomes "Show". addEscuchado stores only date and title.
     */
    private static RSSItem limpiarDatos(RSSItem item) {
        if (item.date == null || item.date.length() == 0) {
            item.date = "--";
        } else if (item.date != null) {
            item.date = item.date.replaceAll("\n", "");
        }

        if (item.title == null || item.title.length() == 0) {
            item.title = "--";
        } else if (item.title != null) {
            item.title = item.title.replaceAll("\n", "");
        }

        if (item.enclosure == null || item.enclosure.length() == 0) {
            item.enclosure = "--";
        } else if (item.enclosure != null) {
            item.enclosure = item.enclosure.replaceAll("\n", "");
        }

        if (item.duration == null || item.duration.length() == 0) {
            item.duration = "0";
        } else if (item.duration != null) {
            item.duration = item.duration.replaceAll("\n", "");
        }

        if (item.image_url == null || item.image_url.length() == 0) {
            item.image_url = "--";
        } else if (item.image_url != null) {
            item.image_url = item.image_url.replaceAll("\n", "");
        }

        if (item.description == null || item.description.length() == 0) {
            item.description = "--";
        } else if (item.description != null) {
            item.description = item.description.replaceAll("\n", "");
        }

        return item;
    }

}
