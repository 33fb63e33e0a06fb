/*
 * Holds one location option, a state key with its country key and state description plus a
 * selected flag; the three strings are stored as given and read back with an exact "null" turned
 * into an empty string.
 */
package com.tormeria.bean;

import java.io.Serializable;

/**
 * Este bean almacena la informacion del combo Ubicacion
 */
public class ComboUbicacionBean implements Serializable{

	
	private static final long serialVersionUID = 5680898935329497057L;
	
	private String cve_estado = "";
	private String cve_pais = "";
	private String descripcion_estado = "";
	/**
	 * Package-private, so same-package code can change it without setSelected.
	 */
	boolean selected=false;
	
	public void setCveEstado(String cve_estado) {
		this.cve_estado = cve_estado;
	}
	public String getCveEstado() {
		return cve_estado.replaceAll("^null$", "");
	}
	public void setCvePais(String cve_pais) {
		this.cve_pais = cve_pais;
	}
	public String getCvePais() {
		return cve_pais.replaceAll("^null$", "");
	}
	public void setDescripcionEstado(String descripcion_estado) {
		this.descripcion_estado = descripcion_estado;
	}
	public String getDescripcionEstado() {
		return descripcion_estado.replaceAll("^null$", "");
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean getSelected() {
		return selected;
	}
	
}
