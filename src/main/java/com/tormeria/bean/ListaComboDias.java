/*
 * Wraps the list of working-day options; the constructor starts it as an empty ArrayList, so the
 * getter returns non-null until a setter call passes null.
 */
package com.tormeria.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Este bean almacena la lista de dias para el combo
 */
public class ListaComboDias implements Serializable{

	private static final long serialVersionUID = 5680898935329497057L;

	List<ComboDiaBean> listaDias;
	
	public ListaComboDias(){
		listaDias= new ArrayList<ComboDiaBean>();
	}
	
	public void setListaDias(List<ComboDiaBean> listaDias) {
		this.listaDias = listaDias;
	}
	public List<ComboDiaBean> getListaDias() {
		return listaDias;
	}

}
