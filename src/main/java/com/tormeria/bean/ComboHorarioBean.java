/*
 * Holds one schedule option: a key and a description, stored as given and returned with an exact
 * "null" turned into an empty string, plus a selected flag.
 */
package com.tormeria.bean;

import java.io.Serializable;

/**
 * Este bean almacena la informacion del combo Horario
 */
public class ComboHorarioBean implements Serializable{

	
	private static final long serialVersionUID = 5680898935329497057L;
	
	private String cve_horario = "";
	private String descripcion_horario = "";
	boolean selected=false;
	
	
	public void setCveHorario(String cve_horario) {
		this.cve_horario = cve_horario;
	}
	public String getCveHorario() {
		// Only an exact "null" is blanked; " null" or "NULL" come back unchanged.
		return cve_horario.replaceAll("^null$", "");
	}
	public void setDescripcionHorario(String descripcion_horario) {
		this.descripcion_horario = descripcion_horario;
	}
	public String getDescripcionHorario() {
		return descripcion_horario.replaceAll("^null$", "");
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean getSelected() {
		return selected;
	}	
	
}
