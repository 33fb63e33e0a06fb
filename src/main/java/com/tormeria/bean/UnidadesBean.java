/*
 * Holds one business unit's address, contact and coordinate data as strings and renders the
 * address as an HTML fragment. Id and code setters turn blank input into "0" and an exact "null"
 * into "", while name, address and contact setters turn an exact "null" or "0" into "". Every
 * setter calls methods on its argument, so it needs a non-null string.
 */
package com.tormeria.bean;

import java.io.Serializable;

/**
 * Este bean almacena las unidades de negocio.
 */
public class UnidadesBean implements Serializable{
	
	private static final long serialVersionUID = 5680898935329497057L;
	
	/**
	 * Numeric-looking fields start as "0" and text fields as empty; all are package-private, so
	 * same-package code writing them directly skips the setters' normalization.
	 */
	String uni_id_unidad = "0";
	String uni_id_pais = "0";
	String uni_id_entidad = "0";
	String uni_unidad = "";
	String uni_delegacion = "";
	String uni_colonia = "";
	String uni_calle = "";
	String uni_numero ="";
	String uni_codigo_postal ="0";
	String uni_id_ccos ="0";
	String uni_activo ="0";
	String uni_nom_contacto ="";
	String ap_pat_contacto ="";
	String ap_mat_contacto ="";
	String uni_mail_contacto ="";
	String uni_tel_contacto ="";
	String uni_latitud = "0";
	String uni_longitud = "0";
	
		
	/**
	 * Builds the address block from caller-supplied labels, adding each part only when its field
	 * is not blank after trimming. For example, street "Juarez", number "12", postal code "06000",
	 * colonia "Centro", delegacion "Norte" with labels "Direccion", "Calle", "No", "CP", "Col"
	 * give "<b>Direccion</b><br/>Calle: Juarez<br/>No: 12<br/>CP: 06000<br/>Col: Centro, Norte".
	 * Returns "" when every part is blank.
	 */
	public String getInformacion(String direccion_tt,String calle_tt, String numero_tt,String cp_tt,String colonia_tt){
		String info = "";
		
		String direccion = "";
		direccion += !this.uni_calle.trim().equals("")? calle_tt+": "+this.uni_calle:"";
		// Each part after the street starts with "<br/>", so when the street is blank the address
		// text begins with a line break.
		direccion += !this.uni_numero.trim().equals("")? "<br/>"+numero_tt+": "+this.uni_numero:"";
		// The postal code's default and blank-input value is "0", which is not blank, so it is
		// printed unless the field holds "", as after setting "null".
		direccion += !this.uni_codigo_postal.trim().equals("")? "<br/>"+cp_tt+": "+this.uni_codigo_postal:"";
		direccion += !this.uni_colonia.trim().equals("")? "<br/>"+colonia_tt+": "+this.uni_colonia:"";
		direccion += !this.uni_delegacion.trim().equals("")? ", "+this.uni_delegacion:"";
		
		info += direccion.trim().equals("")? "":"<b>"+direccion_tt+"</b><br/>"+direccion;		
		return info;
		
	}
	public void setUniLongitud(String uni_longitud) {
		// Input that trims to empty becomes "0"; the result is then trimmed and an exact "null"
		// becomes "0", so " 99.1 " is stored as "99.1".
		String resultado = uni_longitud.trim().equals("")? "0" : uni_longitud;
		resultado = resultado.trim().replaceAll("^null$", "0");
		this.uni_longitud = resultado;
	}
	public String getUniLongitud() {
		return uni_longitud;
	}
	public void setUniLatitud(String uni_latitud) {
		// Same mapping as the longitude, except nothing is trimmed before storing, so " 19.4 "
		// keeps its spaces.
		String resultado = uni_latitud.trim().equals("")? "0" : uni_latitud;
		resultado = resultado.replaceAll("^null$", "0");
		this.uni_latitud = resultado;
	}
	public String getUniLatitud() {
		return uni_latitud;
	}
	public void setUniTelContacto(String uni_tel_contacto) {
		// An exact "null" or "0" becomes empty, so a phone set as "0" reads back as "".
		this.uni_tel_contacto = uni_tel_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniTelContacto() {
		return uni_tel_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public void setUniMailContacto(String uni_mail_contacto) {
		this.uni_mail_contacto = uni_mail_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniMailContacto() {
		return uni_mail_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public void setApMatContacto(String ap_mat_contacto) {
		this.ap_mat_contacto = ap_mat_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getApMatContacto() {
		return ap_mat_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public void setApPatContacto(String ap_pat_contacto) {
		this.ap_pat_contacto = ap_pat_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getApPatContacto() {
		return ap_pat_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public void setUniNomContacto(String uni_nom_contacto) {
		this.uni_nom_contacto = uni_nom_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniNomContacto() {
		return uni_nom_contacto.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public void setUniActivo(String uni_activo) {
		// Blank input becomes "0", but an exact "null" becomes "" rather than "0": "" gives "0",
		// "null" gives "", "1" stays "1". The id, ccos and postal code setters follow the same
		// steps.
		String resultado = uni_activo.trim().equals("")? "0" : uni_activo;
		resultado = resultado.replaceAll("^null$", "");
		this.uni_activo = resultado;
	}
	public String getUniActivo() {
		return uni_activo;
	}
	public void setUniIdCcos(String uni_id_ccos) {
		String resultado = uni_id_ccos.trim().equals("")? "0" : uni_id_ccos;
		resultado = resultado.replaceAll("^null$", "");
		this.uni_id_ccos = resultado;
	}
	public String getUniIdCcos() {
		return uni_id_ccos;
	}
	public void setUniCodigoPostal(String uni_codigo_postal) {
		String resultado = uni_codigo_postal.trim().equals("")? "0" : uni_codigo_postal;
		resultado = resultado.replaceAll("^null$", "");
		this.uni_codigo_postal = resultado;
	}
	public String getUniCodigoPostal() {
		return uni_codigo_postal;
	}
	public void setUniNumero(String uni_numero) {
		this.uni_numero = uni_numero.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniNumero() {
		return uni_numero.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public void setUniIdUnidad(String uni_id_unidad) {
		String resultado = uni_id_unidad.trim().equals("")? "0" : uni_id_unidad;
		resultado = resultado.replaceAll("^null$", "");
		this.uni_id_unidad = resultado;
	}
	public String getUniIdUnidad() {
		return uni_id_unidad;
	}
	public void setUniIdPais(String uni_id_pais) {
		String resultado = uni_id_pais.trim().equals("")? "0" : uni_id_pais;
		resultado = resultado.replaceAll("^null$", "");
		this.uni_id_pais = resultado;
	}
	public String getUniIdPais() {
		return uni_id_pais;
	}
	public void setUniIdEntidad(String uni_id_entidad) {		
		String resultado = uni_id_entidad.trim().equals("")? "0" : uni_id_entidad;
		resultado = resultado.replaceAll("^null$", "");
		this.uni_id_entidad = resultado;
	}
	public String getUniIdEntidad() {
		return uni_id_entidad;
	}
	public void setUniUnidad(String uni_unidad) {
		this.uni_unidad = uni_unidad.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniUnidad() {
		return uni_unidad.replaceAll("^null$", "").replaceAll("^0$", "");
	}

	public void setUniDelegacion(String uni_delegacion) {
		this.uni_delegacion = uni_delegacion.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniDelegacion() {
		return uni_delegacion.replaceAll("^null$", "").replaceAll("^0$", "");
	}

	public void setUniColonia(String uni_colonia) {
		this.uni_colonia = uni_colonia.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniColonia() {
		return uni_colonia.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public void setUniCalle(String uni_calle) {
		this.uni_calle = uni_calle.replaceAll("^null$", "").replaceAll("^0$", "");
	}
	public String getUniCalle() {
		return uni_calle.replaceAll("^null$", "").replaceAll("^0$", "");
	}
}
