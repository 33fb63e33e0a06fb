/*
 * Holds one state entry (key, description, selected flag); setters already blank an exact "null",
 * and the getters repeat the same replacement for values written directly by same-package code.
 */
package com.tormeria.bean;

import java.io.Serializable;

/**
 * Este Bean almacena la informacion de los estados
 */
public class EstadoBean implements Serializable{
	
	private static final long serialVersionUID = 5680898935329497057L;
		
	String claveEntidadFed ="";
	String descEntidadFed ="";
	boolean selected = false;
	
	

	/**
	 * Calls replaceAll on the argument, so passing null throws NullPointerException.
	 */
	public void setClaveEntidadFed(String claveEntidadFed) {
		this.claveEntidadFed = claveEntidadFed.replaceAll("^null$", "");
	}
	public String getClaveEntidadFed() {
		return claveEntidadFed.replaceAll("^null$", "");
	}
	public void setDescEntidadFed(String descEntidadFed) {
		this.descEntidadFed = descEntidadFed.replaceAll("^null$", "");
	}
	public String getDescEntidadFed() {
		return descEntidadFed.replaceAll("^null$", "");
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean getSelected() {
		return selected;
	}	
	
}
