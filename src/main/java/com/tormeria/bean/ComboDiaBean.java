/*
 * Holds one working-day option: a key and a description, stored as given and returned with an
 * exact "null" turned into an empty string, plus a selected flag.
 */
package com.tormeria.bean;

import java.io.Serializable;

/**
 * Este bean almacena la informacion del combo Dia laboral
 */
public class ComboDiaBean implements Serializable{

	
	private static final long serialVersionUID = 5680898935329497057L;
	
	private String cve_dia_laboral = "";
	private String descripcion_dia_laboral = "";
	/**
	 * selected has no access modifier, so code in com.tormeria.bean can read or write it directly;
	 * it starts false.
	 */
	boolean selected=false;
	
	
	public void setCveDiaLaboral(String cve_dia_laboral) {
		this.cve_dia_laboral = cve_dia_laboral;
	}
	public String getCveDiaLaboral() {
		return cve_dia_laboral.replaceAll("^null$", "");
	}
	public void setDescripcionDiaLaboral(String descripcion_dia_laboral) {
		this.descripcion_dia_laboral = descripcion_dia_laboral;
	}
	public String getDescripcionDiaLaboral() {
		return descripcion_dia_laboral.replaceAll("^null$", "");
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean getSelected() {
		return selected;
	}	
}
