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
		String aa = latitud.trim().equals("")? "0" : latitud;					
		double valor = Double.parseDouble(aa.trim().replaceAll("^null$", "0"));		
		this.latitud = valor;
	}
	public double getLatitud() {
		return latitud;
	}
	public void setLongitud(String longitud) {
		String aa = longitud.trim().equals("")? "0" : longitud;					
		double valor = Double.parseDouble(aa.trim().replaceAll("^null$", "0"));
		this.longitud = valor;
	}
	public double getLongitud() {
		return longitud;
	}	
	
}
