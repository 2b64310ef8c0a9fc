/*
 * getEmisoras and getProgramas each open their own JDBC connection and close it in a finally
 * block. They read the server's last_update date for the list and pass it to is_update under a
 * cache key. Only when is_update returns false are the rows read again and written to the SQLite
 * cache. The list returned always comes from the cache, so an exception, which is only logged,
 * still yields the last cached data. getURL has no cache and returns null on a miss or an error.
 */
package com.obrato.radiopodcast.free.data;

import android.content.Context;
import android.util.Log;

import com.obrato.radiopodcast.free.R;
import com.obrato.radiopodcast.free.beans.Emisora;
import com.obrato.radiopodcast.free.beans.Programa;
import com.obrato.radiopodcast.free.util.Utiles;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the catalogue of stations and programmes from the remote MySQL server (settings db_url,
 * db_user and db_password). Lists are kept in the local SQLite cache and read again from the
 * server only when its last change date is newer than the one stored (Utiles.is_update).
 */
public class DataBaseConnection {

	private Context context;

	public DataBaseConnection(Context context) {
		this.context = context;
	}

	/**
	 * Class.forName loads the MySQL JDBC driver so DriverManager can find it; the URL and
	 * credentials are string resources.
	 */
	private Connection conectar() throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		return DriverManager.getConnection(context.getString(R.string.db_url), context.getString(R.string.db_user), context.getString(R.string.db_password));
	}

	/**
	 * Returns the first column of the first row, or null when no row matches; that null goes on to
	 * is_update as the server's date.
	 */
	private static String getFecha(Connection con, String sql, String param) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		ps.setString(1, param);
		ResultSet rs = ps.executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * Emisoras del pais actual.
	 */
	public List<Emisora> getEmisoras() {
		Emisoras emisoras = new Emisoras(context);
		String pais = Utiles.getLocale(context);
		try {
			Connection con = conectar();
			try {
				// The date is formatted as dd/mm/yyyy text, so it is compared with the stored
				// value as a string; the cache key for stations is "emisoras".
				if (!emisoras.is_update(context, getFecha(con, "select date_format(last_update, '%d/%m/%Y') from rp_paises where cod_pais = ?", pais), "emisoras")) {
					PreparedStatement ps = con.prepareStatement("select id_emisora, nom_emisora, logo from rp_emisoras where cod_pais = ?");
					ps.setString(1, pais);
					ResultSet rs = ps.executeQuery();
					List<Emisora> lista = new ArrayList<Emisora>();
					while (rs.next()) {
						Emisora emisora = new Emisora();
						emisora.setId_emisora(rs.getInt(1));
						emisora.setNom_emisora(rs.getString(2));
						emisora.setImagen(rs.getBytes(3));
						lista.add(emisora);
					}
					// Reached only when the cache was judged stale; the fresh rows replace what
					// the cache holds for the stations.
					emisoras.insertarEmisoras(lista);
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", "No he podido leer las emisoras: " + e.getMessage());
		}
		// Read from the cache even after a failure above, so with the server unreachable the last
		// stored stations are still returned.
		return emisoras.getEmisoras();
	}

	/**
	 * Programas de una emisora.
	 */
	public List<Programa> getProgramas(String idEmisora) {
		Programas programas = new Programas(context);
		try {
			Connection con = conectar();
			try {
				// The cache key carries the station id, for example idEmisora "7" gives
				// "programas_7", so each station's programmes are dated and refreshed separately.
				if (!programas.is_update(context, getFecha(con, "select date_format(last_update, '%d/%m/%Y') from rp_emisoras where id_emisora = ?", idEmisora), "programas_" + idEmisora)) {
					PreparedStatement ps = con.prepareStatement("select id_programa, nom_programa, url_rss from rp_programas where id_emisora = ?");
					ps.setString(1, idEmisora);
					ResultSet rs = ps.executeQuery();
					List<Programa> lista = new ArrayList<Programa>();
					while (rs.next()) {
						Programa programa = new Programa();
						programa.setIdPrograma(rs.getInt(1));
						programa.setNomPrograma(rs.getString(2));
						programa.setUrlRss(rs.getString(3));
						lista.add(programa);
					}
					programas.insertarProgramas(lista, idEmisora);
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", "No he podido leer los programas: " + e.getMessage());
		}
		return programas.getProgramas(idEmisora);
	}

	/**
	 * URL del feed de un programa de una emisora del pais actual.
	 */
	public String getURL(String emisora, String programa) {
		// Stays null when no row matches or when the query throws.
		String url = null;
		try {
			Connection con = conectar();
			try {
				// Matched by station name, programme name and the current country rather than by
				// ids.
				PreparedStatement ps = con.prepareStatement("select p.url_rss from rp_programas p join rp_emisoras e on p.id_emisora = e.id_emisora where e.nom_emisora = ? and p.nom_programa = ? and e.cod_pais = ?");
				ps.setString(1, emisora);
				ps.setString(2, programa);
				ps.setString(3, Utiles.getLocale(context));
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					url = rs.getString(1);
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			Log.e("ERROR", "No he podido leer la URL: " + e.getMessage());
		}
		return url;
	}
}
