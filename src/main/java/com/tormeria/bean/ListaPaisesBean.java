/*
 * Wraps a list of PaisBean entries under the name listaRegiones, starting empty; the setter keeps
 * the caller's list object rather than copying it.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListaPaisesBean  implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	List<PaisBean> listaRegiones;
	
	public ListaPaisesBean(){
		listaRegiones= new ArrayList<PaisBean>();
	}
	
	public void setListaRegiones(List<PaisBean> listaRegiones) {
		this.listaRegiones = listaRegiones;
	}
	public List<PaisBean> getListaRegiones() {
		return listaRegiones;
	}	
}
