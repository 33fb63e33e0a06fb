/*
 * Holds one salary option: a key and a description, stored as given and returned with an exact
 * "null" turned into an empty string, plus a selected flag.
 */
package com.tormeria.bean;

import java.io.Serializable;

/**
 * Este bean almacena la informacion del combo Salario
 */
public class ComboSalarioBean implements Serializable{

	
	private static final long serialVersionUID = 5680898935329497057L;
	
	private String cve_salario = "";
	private String descripcion_salario = "";
	boolean selected=false;
	
	public void setCveSalario(String cve_salario) {
		this.cve_salario = cve_salario;
	}
	public String getCveSalario() {
		return cve_salario.replaceAll("^null$", "");
	}
	public void setDescripcionSalario(String descripcion_salario) {
		this.descripcion_salario = descripcion_salario;
	}
	public String getDescripcionSalario() {
		return descripcion_salario.replaceAll("^null$", "");
	}
	
	/**
	 * Nothing in this class changes selected on its own; callers set and clear it.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean getSelected() {
		return selected;
	}		
}
