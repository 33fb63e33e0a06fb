/*
 * Wraps the list of location options for the selection list.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Este bean almacena la lista de ubicaciones para el combo
 */
public class ListaComboUbicaciones implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	/**
	 * Package-private and starts as an empty ArrayList, so the getter returns non-null until null
	 * is set.
	 */
	List<ComboUbicacionBean> listaUbicaciones;
	
	public ListaComboUbicaciones(){
		listaUbicaciones= new ArrayList<ComboUbicacionBean>();
	}
	
	public void setListaUbicaciones(List<ComboUbicacionBean> listaUbicaciones) {
		this.listaUbicaciones = listaUbicaciones;
	}
	public List<ComboUbicacionBean> getListaUbicaciones() {
		return listaUbicaciones;
	}	
	
}
