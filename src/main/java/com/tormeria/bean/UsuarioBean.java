/*
 * Holds one user's identity and contact data as strings; setters blank an exact "null" (the id
 * becomes "0" instead) and getters repeat the replacement, except for the id and username, which
 * are returned as stored.
 */
package com.tormeria.bean;

import java.io.Serializable;

public class UsuarioBean implements Serializable {
	private static final long serialVersionUID = 5680898935329497057L;
	
	String id_usuario = "0";
	String nombre = "";
	String apellido_paterno = "";
	String imagen = "";
	String email = "";
	String usuario = "";
	String apellido_materno = "";
	String telefono = "";
	String celular = "";
	String curp = "";
	String rfc = "";
	String nss = "";
	
	public void setCURP(String curp) {
		this.curp =curp.replaceAll("^null$", "");
	}
	public String getCURP() {
		String data = "";
		// Any exception while reading, such as from a null field written directly by same-package
		// code, is swallowed and "" is returned; getRFC and getNSS do the same.
		try {
			data = this.curp.replaceAll("^null$", "");
		} catch (Exception exception) {
		}
		return data;
	}
	public void setRFC(String rfc) {
		this.rfc =rfc.replaceAll("^null$", "");
	}
	public String getRFC() {
		String data = "";
		try {
			data = this.rfc.replaceAll("^null$", "");
		} catch (Exception exception) {
		}
		return data;
	}
	public void setNSS(String nss) {
		this.nss =nss.replaceAll("^null$", "");
	}
	public String getNSS() {
		String data = "";
		try {
			data = this.nss.replaceAll("^null$", "");
		} catch (Exception exception) {
		}
		return data;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono.replaceAll("^null$", "");
	}
	public String getTelefono() {
		return telefono.replaceAll("^null$", "");
	}
	public void setCelular(String celular) {
		this.celular = celular.replaceAll("^null$", "");
	}
	public String getCelular() {
		return celular.replaceAll("^null$", "");
	}
	public void setImagen(String imagen) {
		this.imagen = imagen.replaceAll("^null$", "");
	}
	public String getImagen() {
		return imagen.replaceAll("^null$", "");
	}
	public void setIdUsuario(String id) {
		// An exact "null" id is stored as "0", matching the field's default.
		this.id_usuario = id.replaceAll("^null$", "0");
	}
	public String getIdUsuario() {
		return id_usuario;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre.replaceAll("^null$", "");
	}
	public String getNombre() {
		return nombre.replaceAll("^null$", "");
	}
	public void setApellidoPaterno(String appaterno) {
		this.apellido_paterno = appaterno.replaceAll("^null$", "");
	}
	public String getApellidoPaterno() {
		return apellido_paterno.replaceAll("^null$", "");
	}
	public void setApellidoMaterno(String apmaterno) {
		this.apellido_materno = apmaterno.replaceAll("^null$", "");
	}
	public String getApellidoMaterno() {
		return apellido_materno.replaceAll("^null$", "");
	}
	public void setEmail(String email) {
		// Lowercasing comes after the null check, which is case-sensitive: "NULL" is stored as
		// "null", and getEmail then returns it as empty.
		this.email = email.replaceAll("^null$", "").toLowerCase();
	}
	public String getEmail() {
		return email.replaceAll("^null$", "");
	}
	public void setUsuario(String usuario) {
		// Unlike the other setters, stores the value unchanged, so a null or "null" comes back as
		// is from getUsuario.
		this.usuario = usuario;
	}
	public String getUsuario() {
		return usuario;
	}

}
