/*
 * Holds one vacancy record as a serializable set of values: numeric ids and keys, salary bounds, a
 * show-salary flag, and many text fields such as dates, descriptions and recruiter contact data.
 * Setters store what they are given, with no checks or conversion. Every String getter passes its
 * field through replaceAll("^null$", ""), so the literal text "null" reads back as an empty
 * string. The int, double and boolean getters return their fields unchanged. No method depends on
 * another, so calls may come in any order.
 */
package com.tormeria.bean;

import java.io.Serializable;

public class VacantesBean  implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds while the field layout stays
     * compatible; changing it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 5680898935329497057L;

    /**
     * Every field except color has package access, so code in the same package can read these
     * fields directly and skip the "null" filtering done by the getters. Every String starts as ""
     * and every number as 0, so an unset field reads back as empty or zero, never null.
     */
    String descripcion_vacante = "";
    int cve_pais = 0;
    String descripcion_entidad_federatriva = "";
    String descripcion_municipio = "";
    String descripcion_pais = "";
    int id_entidad_federativa = 0;
    int id_municipio = 0;
    /**
     * Dates are kept as plain text; nothing here parses them or checks their format.
     */
    String fecha_caducidad = "";
    String fecha_creacion = "";
    int id_estatus = 0;
    int id_vacante = 0;
    int cve_moneda = 0;
    String descripcion_moneda = "";
    String monedaSimbolo = "";
    String nombre_cliente = "";
    int numRequisicion = 0;
    int id_sueldo = 0;
    /**
     * Starts false; nothing in this class reads it, and it does not change what the salary getters
     * return.
     */
    boolean mostrarSalario = false;
    /**
     * The two bounds are independent doubles; no check keeps sueldo_desde at or below
     * sueldo_hasta.
     */
    double sueldo_desde = 0;
    double sueldo_hasta = 0;
    String sueldo_vacante = "";
    String titulo_vacante = "";
    int totalVacantes = 0;
    /**
     * The only private field, and the only one whose start value is neither zero nor empty: an
     * instance on which setColor is never called reports 1.
     */
    private int color = 1;
    String edad_desde = "";
    String edad_hasta = "";
    String descripcion_estado_civil = "";
    String descNivelEstudio = "";
    String descripcion_genero = "";
    String descIdioma = "";
    String descNivIdioma = "";
    String conHabilidades = "";
    String insEspeciales = "";
    String dias_laborar = "";
    String horario_desde = "";
    String horario_hasta = "";
    String descripcion_presentacion = "";
    String descripcion_prestacion = "";
    String email = "";
    String descripcion_disponibilidad_viajar = "";
    String reubicacion = "";
    String unidadNegocio = "";
    String email_reclutador = "";
    String nombre_reclutador = "";
    String primerApellido_Reclutador = "";
    String segundoApellido_Reclutador = "";

    /**
     * Like every String getter here, this matches the whole value against ^null$, so "null"
     * becomes "", while "Null", "nullo" or " null" come back unchanged. The field must not be
     * null: replaceAll is called on it, so storing null through the setter makes this getter throw
     * NullPointerException.
     */
    public String getSegundoApellidoReclutador() {
        return segundoApellido_Reclutador.replaceAll("^null$", "");
    }

    /**
     * Stores the argument as given, including null or the text "null"; filtering happens only on
     * read.
     */
    public void setSegundoApellidoReclutador(String valor) {
        this.segundoApellido_Reclutador = valor;
    }

    public String getPrimerApellidoReclutador() {
        return primerApellido_Reclutador.replaceAll("^null$", "");
    }

    public void setPrimerApellidoReclutador(String valor) {
        this.primerApellido_Reclutador = valor;
    }

    public String getNombreReclutador() {
        return nombre_reclutador.replaceAll("^null$", "");
    }

    public void setNombreReclutador(String valor) {
        this.nombre_reclutador = valor;
    }

    public String getEmailReclutador() {
        return email_reclutador.replaceAll("^null$", "");
    }

    public void setEmailReclutador(String valor) {
        this.email_reclutador = valor;
    }

    /**
     * Ages are stored as text, not numbers, so no range or ordering between the desde and hasta
     * values is enforced.
     */
    public String getEdadDesde() {
        return edad_desde.replaceAll("^null$", "");
    }

    public void setEdadDesde(String valor) {
        this.edad_desde = valor;
    }

    public String getEdadHasta() {
        return edad_hasta.replaceAll("^null$", "");
    }

    public void setEdadHasta(String valor) {
        this.edad_hasta = valor;
    }

    public String getDescripcionEstadoCivil() {
        return descripcion_estado_civil.replaceAll("^null$", "");
    }

    public void setDescripcionEstadoCivil(String valor) {
        this.descripcion_estado_civil = valor;
    }

    public String getDescNivelEstudio() {
        return descNivelEstudio.replaceAll("^null$", "");
    }

    public void setDescNivelEstudio(String valor) {
        this.descNivelEstudio = valor;
    }

    public String getDescripcionGenero() {
        return descripcion_genero.replaceAll("^null$", "");
    }

    public void setDescripcionGenero(String valor) {
        this.descripcion_genero = valor;
    }

    public String getDescIdioma() {
        return descIdioma.replaceAll("^null$", "");
    }

    public void setDescIdioma(String valor) {
        this.descIdioma = valor;
    }

    public String getDescNivIdioma() {
        return descNivIdioma.replaceAll("^null$", "");
    }

    public void setDescNivIdioma(String valor) {
        this.descNivIdioma = valor;
    }

    public String getConHabilidades() {
        return conHabilidades.replaceAll("^null$", "");
    }

    public void setConHabilidades(String valor) {
        this.conHabilidades = valor;
    }

    public String getInsEspeciales() {
        return insEspeciales.replaceAll("^null$", "");
    }

    public void setInsEspeciales(String valor) {
        this.insEspeciales = valor;
    }

    public String getDiasLaborar() {
        return dias_laborar.replaceAll("^null$", "");
    }

    public void setDiasLaborar(String valor) {
        this.dias_laborar = valor;
    }

    public String getHorarioDesde() {
        return horario_desde.replaceAll("^null$", "");
    }

    public void setHorarioDesde(String valor) {
        this.horario_desde = valor;
    }

    public String getHorarioHasta() {
        return horario_hasta.replaceAll("^null$", "");
    }

    public void setHorarioHasta(String valor) {
        this.horario_hasta = valor;
    }

    public String getDescripcionPresentacion() {
        return descripcion_presentacion.replaceAll("^null$", "");
    }

    public void setDescripcionPresentacion(String valor) {
        this.descripcion_presentacion = valor;
    }

    public String getDescripcionPrestacion() {
        return descripcion_prestacion.replaceAll("^null$", "");
    }

    public void setDescripcionPrestacion(String valor) {
        this.descripcion_prestacion = valor;
    }

    public String getEmail() {
        return email.replaceAll("^null$", "");
    }

    public void setEmail(String valor) {
        this.email = valor;
    }

    public String getDescripcionDisponibilidadViajar() {
        return descripcion_disponibilidad_viajar.replaceAll("^null$", "");
    }

    public void setDescripcionDisponibilidadViajar(String valor) {
        this.descripcion_disponibilidad_viajar = valor;
    }

    public String getReubicacion() {
        return reubicacion.replaceAll("^null$", "");
    }

    public void setReubicacion(String valor) {
        this.reubicacion = valor;
    }

    public boolean getMostrarSalario() {
        return mostrarSalario;
    }

    public void setMostrarSalario(boolean valor) {
        this.mostrarSalario = valor;
    }

    /**
     * Numeric getters return the field with no filtering, so an unset bound reads as 0.0 and
     * cannot be told apart from a real zero.
     */
    public double getSueldoHasta() {
        return sueldo_hasta;
    }

    public void setSueldoHasta(double valor) {
        this.sueldo_hasta = valor;
    }

    public double getSueldoDesde() {
        return sueldo_desde;
    }

    public void setSueldoDesde(double valor) {
        this.sueldo_desde = valor;
    }

    /**
     * The salary also exists here as free text, separate from the numeric bounds; setting one does
     * not update the other.
     */
    public String getSueldoVacante() {
        return sueldo_vacante.replaceAll("^null$", "");
    }

    public void setSueldoVacante(String valor) {
        this.sueldo_vacante = valor;
    }

    /**
     * A plain count; no check rejects negative values.
     */
    public int getTotalVacantes() {
        return totalVacantes;
    }

    public void setTotalVacantes(int valor) {
        this.totalVacantes = valor;
    }

    public int getIdSueldo() {
        return id_sueldo;
    }

    public void setIdSueldo(int valor) {
        this.id_sueldo = valor;
    }

    public int getNumRequisicion() {
        return numRequisicion;
    }

    public void setNumRequisicion(int valor) {
        this.numRequisicion = valor;
    }

    /**
     * Numeric keys like this one default to 0 and are returned unchanged; nothing here looks them
     * up or checks that they exist.
     */
    public int getCveMoneda() {
        return cve_moneda;
    }

    public void setCveMoneda(int valor) {
        this.cve_moneda = valor;
    }

    public int getIdVacante() {
        return id_vacante;
    }

    public void setIdVacante(int valor) {
        this.id_vacante = valor;
    }

    public int getIdEstatus() {
        return id_estatus;
    }

    public void setIdEstatus(int valor) {
        this.id_estatus = valor;
    }

    public int getIdMunicipio() {
        return id_municipio;
    }

    public void setIdMunicipio(int valor) {
        this.id_municipio = valor;
    }

    public int getIdEntidadFederativa() {
        return id_entidad_federativa;
    }

    public void setIdEntidadFederativa(int valor) {
        this.id_entidad_federativa = valor;
    }

    public int getCvePais() {
        return cve_pais;
    }

    public void setCvePais(int valor) {
        this.cve_pais = valor;
    }

    public String getTituloVacante() {
        return titulo_vacante.replaceAll("^null$", "");
    }

    public void setTituloVacante(String valor) {
        this.titulo_vacante = valor;
    }

    public String getNombreCliente() {
        return nombre_cliente.replaceAll("^null$", "");
    }

    public void setNombreCliente(String valor) {
        this.nombre_cliente = valor;
    }

    public String getDescripcionMoneda() {
        return descripcion_moneda.replaceAll("^null$", "");
    }

    public void setDescripcionMoneda(String valor) {
        this.descripcion_moneda = valor;
    }

    public String getMonedaSimbolo() {
        return monedaSimbolo.replaceAll("^null$", "");
    }

    public void setMonedaSimbolo(String valor) {
        this.monedaSimbolo = valor;
    }

    public String getFechaCreacion() {
        return fecha_creacion.replaceAll("^null$", "");
    }

    public void setFechaCreacion(String valor) {
        this.fecha_creacion = valor;
    }

    public String getFechaCaducidad() {
        return fecha_caducidad.replaceAll("^null$", "");
    }

    public void setFechaCaducidad(String valor) {
        this.fecha_caducidad = valor;
    }

    public String getDescripcionPais() {
        return descripcion_pais.replaceAll("^null$", "");
    }

    public void setDescripcionPais(String valor) {
        this.descripcion_pais = valor;
    }

    public String getDescripcionMunicipio() {
        return descripcion_municipio.replaceAll("^null$", "");
    }

    public void setDescripcionMunicipio(String valor) {
        this.descripcion_municipio = valor;
    }

    public String getDescripcionEntidadFederatriva() {
        return descripcion_entidad_federatriva.replaceAll("^null$", "");
    }

    public void setDescripcionEntidadFederatriva(String valor) {
        this.descripcion_entidad_federatriva = valor;
    }

    public String getDescripcionVacante() {
        return descripcion_vacante.replaceAll("^null$", "");
    }

    public void setDescripcionVacante(String valor) {
        this.descripcion_vacante = valor;
    }

    /**
     * Returns 1 until setColor is called; the value is not range-checked.
     */
    public int getColor() { return color; }

    public void setColor(int valor) {
        color = valor;
    }

    /**
     * Written on one line, but it filters "null" the same way as the other text getters and
     * likewise needs a non-null field.
     */
    public String getUnidadNegocio() { return unidadNegocio.replaceAll("^null$", ""); }

    public void setUnidadNegocio(String valor) {
        unidadNegocio = valor;
    }
}
