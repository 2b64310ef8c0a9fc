/*
 * Plain data holder for one radio station, with its numeric id, name and logo image bytes, which
 * Emisoras fills from rp_emisoras rows and writes back to them.
 */
package com.obrato.radiopodcast.free.beans;

public class Emisora {
	private int id_emisora;
	private String nom_emisora;
	private byte[] imagen;

	public int getId_emisora() {
		return id_emisora;
	}

	public void setId_emisora(int id_emisora) {
		this.id_emisora = id_emisora;
	}

	public String getNom_emisora() {
		return nom_emisora;
	}

	public void setNom_emisora(String nom_emisora) {
		this.nom_emisora = nom_emisora;
	}

	public byte[] getImagen() {
		return imagen;
	}

	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

}
