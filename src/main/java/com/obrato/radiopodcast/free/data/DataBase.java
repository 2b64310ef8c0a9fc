/*
 * SQLite helper that defines the five tables used by the data package: favourites, history,
 * listened episodes, stations and programs. Each data class creates it with its own file name and
 * version 1, so every such file gets all five tables but only uses the one it is named after.
 */
package com.obrato.radiopodcast.free.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {

    // Tabla de emisoras/programas favoritos.
    String sqlCreateFavoritos = "CREATE TABLE rp_favoritos (emisora TEXT, programa TEXT, pais TEXT)";
    // Tabla de historico de programas.
	String sqlCreateHistorico = "CREATE TABLE rp_historico (date TEXT, title TEXT, enclosure TEXT, duration TEXT, playerCurrentPosition TEXT, image_url TEXT, description TEXT, pais TEXT, creation_date TEXT, image_bin BLOB)";
    // Tabla de programas escuchados.
    String sqlCreateEscuchados = "CREATE TABLE rp_escuchados (date TEXT, title TEXT, pais TEXT, creation_date TEXT)";
	// Tabla para almacenar las emisoras.
    String sqlCreateEmisoras = "CREATE TABLE rp_emisoras (id_emisora INTEGER, nom_emisora TEXT, cod_pais TEXT, logo BLOB)";
	// Tabla para almacenar los programas de una emisora.
    String sqlCreateProgramas = "CREATE TABLE rp_programas (id_programa INTEGER, nom_programa TEXT, url_rss TEXT, id_emisora INTEGER)";

    public DataBase(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    /**
     * Runs once, when a database file is first opened. The statements run in order, so if one
     * throws, the exception is printed and the tables after it are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
			db.execSQL(sqlCreateFavoritos);
			db.execSQL(sqlCreateHistorico);
			db.execSQL(sqlCreateEscuchados);
			db.execSQL(sqlCreateEmisoras);
			db.execSQL(sqlCreateProgramas);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * Any version change drops all five tables and recreates them empty, so stored favourites,
     * history, listened episodes and stations are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
    	db.execSQL("DROP TABLE IF EXISTS rp_favoritos");
    	db.execSQL("DROP TABLE IF EXISTS rp_historico");
		db.execSQL("DROP TABLE IF EXISTS rp_escuchados");
		db.execSQL("DROP TABLE IF EXISTS rp_emisoras");
        db.execSQL("DROP TABLE IF EXISTS rp_programas");
        db.execSQL(sqlCreateFavoritos);
		db.execSQL(sqlCreateHistorico);
		db.execSQL(sqlCreateEscuchados);
        db.execSQL(sqlCreateEmisoras);
        db.execSQL(sqlCreateProgramas);
    }
}
