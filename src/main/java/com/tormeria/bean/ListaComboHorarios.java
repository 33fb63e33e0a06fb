/*
 * Wraps the list of schedule options, starting as an empty ArrayList.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Este bean almacena la lista de horarios
 */
public class ListaComboHorarios implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	/**
	 * Named listaAreas but reached through setListaHorarios and getListaHorarios, which store and
	 * return this same list object.
	 */
	List<ComboHorarioBean> listaAreas;
	
	public ListaComboHorarios(){
		listaAreas= new ArrayList<ComboHorarioBean>();
	}
	
	public void setListaHorarios(List<ComboHorarioBean> listaAreas) {
		this.listaAreas = listaAreas;
	}
	public List<ComboHorarioBean> getListaHorarios() {
		return listaAreas;
	}

}
