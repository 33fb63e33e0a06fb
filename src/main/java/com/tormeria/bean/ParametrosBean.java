/*
 * Holds a name/value pair; the constructor and setters store values unchanged, and the getters
 * return an exact "null" as an empty string.
 */
package com.tormeria.bean;

/**
 * Par nombre/valor de un parametro
 *
 */
public class ParametrosBean {
	
	private String name ="";
	private String param =  "";

	public ParametrosBean(String name, String param){
		this.name = name;
		this.param = param;
	}
	
	public String getName() {
		return name.replaceAll("^null$", "");
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParam() {
		return param.replaceAll("^null$", "");
	}
	public void setParam(String param) {
		this.param = param;
	}
	
	

}
