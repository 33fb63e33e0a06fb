/*
 * Holds one notice: text fields start empty and their getters return an exact "null" as an empty
 * string, while id, code, color, imagen and the image-side flag come back as stored.
 */
package com.tormeria.bean;

/**
 * Modelo que almacena los Avisos.
 *
 */
public class AvisosBean{
	
	private int id = 0;
	private String titulo = "";
	private String dsccorta ="";
	private String dscclarga ="";
	private String pais ="";
	private String url = "";
	private int code = 0;
	private int color = 1;
	private int imagen = 1;
	private boolean imagen_derecha = false;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitulo() {
		// Setters store text unchanged, so the cleanup happens on read; the anchored pattern
		// blanks only the whole value "null", and a null stored through a setter makes the getter
		// throw.
		return titulo.replaceAll("^null$", "");
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public void setDsccorta(String mensaje) {
		this.dsccorta = mensaje;
	}
	public String getDsccorta() {
		return dsccorta.replaceAll("^null$", "");
	}
	public void setDscclarga(String mensaje) {
		this.dscclarga = mensaje;
	}
	public String getDscclarga() {
		return dscclarga.replaceAll("^null$", "");
	}
	public void setPais(String pais){
		this.pais =pais;
	}
	public String getPais(){
		return pais.replaceAll("^null$", "");
	}
	public void setUrl(String url){
		this.url=url;
	}
	public String getUrl(){
		// Also removes every occurrence of "S/URL" and "s/url", so either value stored alone reads
		// back as an empty string.
		return url.replaceAll("^null$", "").replaceAll("S/URL", "").replaceAll("s/url","");
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getImagen() {
		return imagen;
	}
	public void setImagen(int imagen) {
		this.imagen = imagen;
	}
	public boolean getImagenDerecha() {
		return imagen_derecha;
	}
	public void setImagenDerecha(boolean imagen_derecha) {
		this.imagen_derecha = imagen_derecha;
	}	

}
