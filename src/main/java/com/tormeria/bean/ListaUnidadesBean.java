/*
 * Wraps the list of UnidadesBean entries, starting as an empty ArrayList; getListaUnidades returns
 * the live list, so adding to it changes this bean.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Almacena la lista de unidades
 */
public class ListaUnidadesBean implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	List<UnidadesBean> listaUnidades;
	
	public ListaUnidadesBean(){
		listaUnidades= new ArrayList<UnidadesBean>();
	}
	
	public void setListaUnidades(List<UnidadesBean> listaUnidades) {
		this.listaUnidades = listaUnidades;
	}
	public List<UnidadesBean> getListaUnidades() {
		return listaUnidades;
	}	
}
