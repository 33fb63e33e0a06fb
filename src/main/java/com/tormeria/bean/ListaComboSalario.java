/*
 * Wraps the list of salary options, starting as an empty ArrayList.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Este bean almacena la lista de salarios 
 */
public class ListaComboSalario implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	List<ComboSalarioBean> listaSalarios;
	
	public ListaComboSalario(){
		listaSalarios= new ArrayList<ComboSalarioBean>();
	}
	
	/**
	 * Replaces the list reference with the caller's own list; the getter returns that same object,
	 * so edits through either are visible to both.
	 */
	public void setListaSalarios(List<ComboSalarioBean> listaSalarios) {
		this.listaSalarios = listaSalarios;
	}
	public List<ComboSalarioBean> getListaSalarios() {
		return listaSalarios;
	}

}
