/*
 * Caches the station list for the device's current locale in rp_emisoras, tagging each row with
 * the locale code in cod_pais. insertarEmisoras replaces that locale's rows by calling borrar
 * first, and getEmisoras reads them back as Emisora beans. getLocale comes from the Utiles base
 * class.
 */
package com.obrato.radiopodcast.free.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obrato.radiopodcast.free.beans.Emisora;
import com.obrato.radiopodcast.free.util.Utiles;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase nos servira para insertar y obtener las emisoras que podemos almacenar en nuestra base de datos.
 */
public class Emisoras extends Utiles {

    private Context context;

    public Emisoras(Context context) {
        this.context = context;
    }

    /**
     * Retorna la lista de emisoras.
     */
    public List<Emisora> getEmisoras() {
        // Stays null when the locale has no rows, so callers receive null rather than an empty
        // list.
        List<Emisora> lista = null;
        Emisora varios = null;
        DataBase bbdd = new DataBase(context, "rp_emisoras", null, 1);
        SQLiteDatabase db = bbdd.getReadableDatabase();
        String[] args = new String[]{getLocale(context)};
        // lower() makes the name order case-insensitive.
        Cursor cursor = db.rawQuery("select id_emisora, nom_emisora, logo from rp_emisoras where cod_pais = ? order by lower(nom_emisora) asc", args);
        if (cursor.moveToFirst()) {
            lista = new ArrayList<Emisora>(cursor.getCount());
            do {
                Emisora itemBean = new Emisora();
                itemBean.setId_emisora(cursor.getInt(0));
                itemBean.setNom_emisora(cursor.getString(1));
                itemBean.setImagen(cursor.getBlob(2));
                // A name starting with '_' is held back and appended after the sorted entries:
                // rows alfa, Beta and _Otros sort as _otros, alfa, beta and are returned as alfa,
                // Beta, _Otros. If several names start with '_', each one replaces the previous
                // one in varios.
                if (itemBean.getNom_emisora().startsWith("_")) {
                    varios = itemBean;
                } else {
                    lista.add(itemBean);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        if (varios != null) {
            lista.add(varios);
        }

        return lista;
    }

    /**
     * Borramos las emisoras.
     */
    public void borrar() {
        DataBase bbdd = new DataBase(context, "rp_emisoras", null, 1);
        SQLiteDatabase db = bbdd.getWritableDatabase();
        if (db != null) {
            // Only the current locale's stations are removed; rows for other locales stay.
            String sql = "DELETE FROM rp_emisoras where cod_pais = ?";
            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.clearBindings();
            insertStmt.bindString(1, getLocale(context));
            insertStmt.execute();
        }
        db.close();
    }

    /**
     * Insertamos una lista de emisoras.
     */
    public void insertarEmisoras(List<Emisora> lista) {
        // Deleting first turns the call into a full replace of this locale's list rather than an
        // append, so calling it twice does not duplicate rows.
        borrar();
        DataBase bbdd = new DataBase(context, "rp_emisoras", null, 1);
        SQLiteDatabase db = bbdd.getWritableDatabase();
        if (db != null) {
            for (Emisora itemBean : lista) {
                // A new statement is compiled for each station, and every row gets the current
                // locale as cod_pais.
                String sql = "INSERT INTO rp_emisoras (id_emisora, nom_emisora, logo, cod_pais) VALUES (?, ?, ?, ?)";
                SQLiteStatement insertStmt = db.compileStatement(sql);
                insertStmt.clearBindings();
                insertStmt.bindLong(1, itemBean.getId_emisora());
                insertStmt.bindString(2, itemBean.getNom_emisora());
                insertStmt.bindBlob(3, itemBean.getImagen());
                insertStmt.bindString(4, getLocale(context));
                insertStmt.executeInsert();
            }
        }
        db.close();
    }

}
