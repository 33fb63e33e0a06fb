/*
 * Holds one country entry: key and name are cleaned of an exact "null" on both write and read, and
 * coordinates arrive as strings and are parsed to doubles.
 */
package com.tormeria.bean;

import java.io.Serializable;

public class PaisBean implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;
	
	String claveManpower ="";
	String nombrePais ="";
	double latitud =0;
	double longitud =0;
	int idPais = 0;
	

	public void setClaveManpower(String claveManpower) {
		this.claveManpower = claveManpower.replaceAll("^null$", "");
	}
	public String getClaveManpower() {
		return claveManpower.replaceAll("^null$", "");
	}
	public void setNombrePais(String nombrePais) {
		this.nombrePais = nombrePais.replaceAll("^null$", "");
	}
	public String getNombrePais() {
		return nombrePais.replaceAll("^null$", "");
	}
	public void setIdPais(int idPais) {
		this.idPais = idPais;
	}
	public int getIdPais() {
		return idPais;
	}
    public void setLatitud(String latitud) {		
		// Blank or exactly "null" text becomes 0, otherwise the trimmed value is parsed, so "
		// 19.43 " gives 19.43; non-numeric text throws NumberFormatException and null throws
		// NullPointerException.
		String valor = latitud.trim().equals("")? "0" : latitud;
		this.latitud = Double.parseDouble(valor.trim().replaceAll("^null$", "0"));
	}
	public double getLatitud() {
		return latitud;
	}
	public void setLongitud(String longitud) {
		String valor = longitud.trim().equals("")? "0" : longitud;
		this.longitud = Double.parseDouble(valor.trim().replaceAll("^null$", "0"));
	}
	public double getLongitud() {
		return longitud;
	}	
	
}
