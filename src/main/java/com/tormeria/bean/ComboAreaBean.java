/*
 * Holds one area-of-interest option: a key and a description, stored as given and read back with
 * an exact "null" blanked, plus a selected flag.
 */
package com.tormeria.bean;

import java.io.Serializable;

/**
 * Este bean almacena la informacion del combo Area de interes
 */
public class ComboAreaBean implements Serializable{

	
	private static final long serialVersionUID = 5680898935329497057L;
	
	private String cve_area_interes = "";
	private String descripcion_area_interes = "";
	boolean selected=false;
	
	public void setCveAreaInteres(String cve_area_interes) {
		this.cve_area_interes = cve_area_interes;
	}
	public String getCveAreaInteres() {
		// The pattern is anchored, so only the whole value "null" is replaced; a null stored
		// through the setter makes this getter throw.
		return cve_area_interes.replaceAll("^null$", "");
	}
	public void setDescripcionAreaInteres(String descripcion_area_interes) {
		this.descripcion_area_interes = descripcion_area_interes;
	}
	public String getDescripcionAreaInteres() {
		return descripcion_area_interes.replaceAll("^null$", "");
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean getSelected() {
		return selected;
	}	
}
