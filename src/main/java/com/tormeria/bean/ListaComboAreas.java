/*
 * Wraps the list of area options, starting empty.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Este bean almacena la lista de areas para el combo
 */
public class ListaComboAreas implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	List<ComboAreaBean> listaAreas;
	
	public ListaComboAreas(){
		listaAreas= new ArrayList<ComboAreaBean>();
	}
	
	/**
	 * Keeps the given list object, not a copy, so later changes are shared; null makes the getter
	 * return null.
	 */
	public void setListaAreas(List<ComboAreaBean> listaAreas) {
		this.listaAreas = listaAreas;
	}
	public List<ComboAreaBean> getListaAreas() {
		return listaAreas;
	}

}
