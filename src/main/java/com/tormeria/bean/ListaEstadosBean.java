/*
 * Wraps the list of EstadoBean entries; starts as an empty ArrayList, and the setter swaps in the
 * caller's list object itself.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lista de estados
 */
public class ListaEstadosBean  implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	List<EstadoBean> listaEstados;
	
	public ListaEstadosBean(){
		listaEstados= new ArrayList<EstadoBean>();
	}
	
	public void setListaEstados(List<EstadoBean> listaEstados) {
		this.listaEstados = listaEstados;
	}
	public List<EstadoBean> getListaEstados() {
		return listaEstados;
	}
}
