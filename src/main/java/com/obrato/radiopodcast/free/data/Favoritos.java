/*
 * Stores favourite programs in rp_favoritos as (emisora, programa, pais) rows, with pais taken
 * from the current locale. addProgram inserts without checking for an existing row, so
 * ProgramasActivity calls existProgram first to choose between adding and deleting. getPrograms
 * lists the current locale's favourites as single strings.
 */
package com.obrato.radiopodcast.free.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obrato.radiopodcast.free.util.Utiles;

import java.util.ArrayList;
import java.util.List;

public class Favoritos extends Utiles {

    private Context context;

    public Favoritos(Context context) {
        this.context = context;
    }

    /**
     * Retorna si un programa existe o no en la lista de nuestros programas favoritos.
     */
    public boolean existProgram(String emisora, String programa) {
        boolean existe = false;
        DataBase bbdd = new DataBase(context, "rp_favoritos", null, 1);
        SQLiteDatabase db = bbdd.getReadableDatabase();
        // The locale is part of the match, so a program saved as a favourite under another locale
        // reads as absent.
        String[] args = new String[]{emisora, programa, getLocale(context)};
        Cursor cursor = db.rawQuery("select emisora from rp_favoritos where emisora = ? and programa = ? and pais = ?", args);
        if (cursor != null && cursor.moveToFirst()) {
            existe = true;
        }
        cursor.close();
        db.close();
        return existe;
    }

    /**
     * Agregamos un programa favorito
     */
    public void addProgram(String emisora, String programa) {
        DataBase bbdd = new DataBase(context, "rp_favoritos", null, 1);
        SQLiteDatabase db = bbdd.getWritableDatabase();
        if (db != null) {
            // Repeated calls insert repeated rows; existProgram still returns true, and
            // deleteProgram removes all of them at once.
            String sql = "INSERT INTO rp_favoritos (emisora, programa, pais) VALUES (?, ?, ?)";
            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.clearBindings();
            insertStmt.bindString(1, emisora);
            insertStmt.bindString(2, programa);
            insertStmt.bindString(3, getLocale(context));
            insertStmt.executeInsert();
        }
        db.close();
    }

    /**
     * Eliminamos un programa favorito.
     */
    public void deleteProgram(String emisora, String programa) {
        DataBase bbdd = new DataBase(context, "rp_favoritos", null, 1);
        SQLiteDatabase db = bbdd.getWritableDatabase();
        if (db != null) {
            // The delete matches station and program only, so it also removes rows stored under
            // other locales.
            String sql = "DELETE FROM rp_favoritos where emisora = ? and programa = ?";
            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.clearBindings();
            insertStmt.bindString(1, emisora);
            insertStmt.bindString(2, programa);
            insertStmt.execute();
        }
        db.close();
    }

    /**
     * Retornamos los programas favoritos.
     */
    public String[] getPrograms() {
        DataBase bbdd = new DataBase(context, "rp_favoritos", null, 1);
        SQLiteDatabase db = bbdd.getReadableDatabase();
        String[] args = new String[]{getLocale(context)};
        Cursor cursor = db.rawQuery("select emisora, programa from rp_favoritos where pais = ?", args);
        List<String> lista = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                // Each favourite becomes "station:program"; station Uno and program Dos give
                // "Uno:Dos".
                lista.add(cursor.getString(0) + ":" + cursor.getString(1));
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        // Copied into an array; with no rows the result is an empty array, never null.
        String[] programas = new String[lista.size()];
        for (int i = 0; i < lista.size(); i++) {
            programas[i] = lista.get(i);
        }
        return programas;
    }

}
