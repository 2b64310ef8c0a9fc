package com.obrato.radiopodcast.free.beans;

/**
 * A programme row from rp_programas: its id, its name and the URL of its RSS feed.
 */
public class Programa {
	private int idPrograma;
	private String nomPrograma;
	private String urlRss;

	public int getIdPrograma() {
		return idPrograma;
	}

	public void setIdPrograma(int idPrograma) {
		this.idPrograma = idPrograma;
	}

	public String getNomPrograma() {
		return nomPrograma;
	}

	public void setNomPrograma(String nomPrograma) {
		this.nomPrograma = nomPrograma;
	}

	public String getUrlRss() {
		return urlRss;
	}

	public void setUrlRss(String urlRss) {
		this.urlRss = urlRss;
	}

}
