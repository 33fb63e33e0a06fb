/*
 * Each public method names one service operation and its key/value pairs and passes them to
 * request, which builds a UTF-8 form, posts it to baseUrl plus the operation with four credential
 * headers, and reads the whole answer into a string. Calls block on the network for up to the
 * timeout when connecting and again on reads, so they belong off the main thread, where Android
 * refuses network access. Operations flagged withCountry also read the country and state saved in
 * the preferences, so their answers follow that saved configuration.
 */
package com.tormeria.manpowerlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.bean.EstadoBean;
import com.tormeria.bean.PaisBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the job service. Each method sends one request to the base url with the service
 * credentials and its parameters, plus the chosen country where the answer depends on it, and
 * returns the answer's body: XML or JSON as each screen reads it, or null on any failure.
 */
public class EndPoints {

    /**
     * Milliseconds, applied separately to connecting and to reading, so one slow answer can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Used only by addCountry, to open the preferences file named prefsName.
     */
    private final Context context;
    /**
     * These four values are sent unchanged as the X-Api headers of every request.
     */
    private final String token;
    private final String user;
    private final String password;
    private final String businessLine;
    /**
     * The operation name is appended directly, so the base must already end with the separator the
     * service expects, for example a trailing slash.
     */
    private final String baseUrl;
    /**
     * Name of the preferences file that holds the serialized country and state.
     */
    private final String prefsName;

    public EndPoints(Activity activity, String token, String user, String password, String businessLine, String baseUrl, String prefsName) {
        this.context = activity;
        this.token = token;
        this.user = user;
        this.password = password;
        this.businessLine = businessLine;
        this.baseUrl = baseUrl;
        this.prefsName = prefsName;
    }

    //region countries, offices, catalogs
    public String getCountryIP() {
        return request("countryIP", false);
    }

    public String getCatRegiones() {
        return request("catRegiones", false);
    }

    public String getCatLocalidades(String claveManpower) {
        // Here the country key is passed explicitly by the caller, not read from the preferences.
        return request("catLocalidades", false, "pais", claveManpower);
    }

    public String getUnidadesNegocio() {
        return request("unidadesNegocio", false);
    }

    public String getUnidadesNegocioPais(int idPais) {
        // The id travels as decimal text; String.valueOf(38) gives "38".
        return request("unidadesNegocioPais", false, "idPais", String.valueOf(idPais));
    }

    public String getObtenerAreaInteres() {
        return request("areasInteres", false);
    }

    public String getObtenerSalario() {
        return request("salarios", false);
    }

    public String getObtenerDiasLaborar() {
        return request("diasLaborar", false);
    }

    public String getObtenerHorario() {
        return request("horarios", false);
    }

    public String getObtenerUbicacion() {
        // Unlike the other catalogs, locations are requested together with the saved country and
        // state.
        return request("ubicaciones", true);
    }
    //endregion

    //region vacancies
    public String getObtenerVacantesDestacadas(int pagina) {
        // With withCountry the form becomes pagina first and then the saved pairs, for example
        // pagina=2&pais=...&idPais=...&estado=....
        return request("vacantesDestacadas", true, "pagina", String.valueOf(pagina));
    }

    /**
     * Searches the chosen country's vacancies; each filter is the description the user picked,
     * and a blank filter or the "all" label (todos) means no filter.
     */
    public String getBusquedaVacantesService(String texto, String area, String dias, String p4, String horario,
                                             String p6, String salario, String p8, String ubicacion, int pagina, String todos) {
        // Pairs are written in this order, followed by the saved country and state; a null filter
        // turns into an empty value in add, so every key is present in the form.
        return request("busquedaVacantes", true, "texto", texto, "area", area, "dias", dias, "horario", horario,
                "salario", salario, "ubicacion", ubicacion, "pagina", String.valueOf(pagina), "todos", todos);
    }

    public String getConsultaDetalleVacantes(int idVacante) {
        return request("detalleVacante", false, "idVacante", String.valueOf(idVacante));
    }

    public String getAgregaVacanteFavoritos(int idVacante, int idUsuario) {
        return request("agregarFavorito", false, "idVacante", String.valueOf(idVacante), "idUsuario", String.valueOf(idUsuario));
    }

    public String getEliminarVacanteFavoritos(int idVacante, int idUsuario) {
        return request("eliminarFavorito", false, "idVacante", String.valueOf(idVacante), "idUsuario", String.valueOf(idUsuario));
    }

    public String getEnviarPostulacionVacante(int idVacante, int idUsuario) {
        return request("postular", false, "idVacante", String.valueOf(idVacante), "idUsuario", String.valueOf(idUsuario));
    }

    public String getConsultasVacantesFavoritasJson(int idUsuario, int pagina) {
        return request("favoritos", false, "idUsuario", String.valueOf(idUsuario), "pagina", String.valueOf(pagina));
    }

    /** The vacancies of the comma-separated ids a guest keeps on the device. */
    public String getConsultasVacantesFavoritasLocal(String localFavorites) {
        // The whole id list travels as one value, and URLEncoder turns its commas into %2C.
        return request("favoritosLocal", false, "ids", localFavorites);
    }

    public String getListaPostulacionesJson(int idUsuario, int pagina) {
        return request("postulaciones", false, "idUsuario", String.valueOf(idUsuario), "pagina", String.valueOf(pagina));
    }
    //endregion

    //region notices and tips
    public String getObtenerTodosLosAvisos(int pagina) {
        return request("avisos", true, "pagina", String.valueOf(pagina));
    }

    public String getObtenerTodosLosTips(int pagina) {
        return request("tips", true, "pagina", String.valueOf(pagina));
    }
    //endregion

    //region candidates
    public String getLogin(String usuario, String password) {
        // This password parameter shadows the field, so the form carries the user's password while
        // the X-Api-Password header still carries the service one.
        return request("login", false, "usuario", usuario, "password", password);
    }

    public String getConsultaDatos(String email) {
        return request("candidatoPorEmail", false, "email", email);
    }

    public String getConsultaDatosPorID(String idUsuario) {
        return request("candidatoPorId", false, "idUsuario", idUsuario);
    }

    public String getRecuperarContrasenia(String email) {
        return request("recuperarContrasenia", false, "email", email);
    }

    public String getRegistro(String usuario, String nombre, String apellidoPaterno, String apellidoMaterno, String email,
                              String telefono, String celular, String password, String curp, String rfc, String nss, int idPais) {
        // The form keys use underscores (apellido_paterno) while the Java names are camel case;
        // the key strings are what the service receives.
        return request("registro", false, "usuario", usuario, "nombre", nombre, "apellido_paterno", apellidoPaterno,
                "apellido_materno", apellidoMaterno, "email", email, "telefono", telefono, "celular", celular,
                "password", password, "curp", curp, "rfc", rfc, "nss", nss, "idPais", String.valueOf(idPais));
    }

    public String getPolPrivacidad(String usuario) {
        return request("politicaPrivacidad", false, "usuario", usuario);
    }
    //endregion

    /**
     * Posts the form to baseUrl + operation with the credentials in headers; withCountry adds
     * the chosen country (pais, idPais) and state (estado) from the preferences.
     */
    private String request(String operation, boolean withCountry, String... params) {
        // Declared outside the try so that finally can disconnect even when the request fails
        // halfway.
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // params are read as key, value, key, value; an odd count makes params[i + 1] throw,
            // which the catch turns into null.
            for (int i = 0; i < params.length; i += 2) add(form, params[i], params[i + 1]);
            // The saved country and state go after the call's own pairs.
            if (withCountry) addCountry(form);

            connection = (HttpURLConnection) new URL(baseUrl + operation).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            // setDoOutput allows getOutputStream, which carries the form as the POST body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("X-Api-Token", token);
            connection.setRequestProperty("X-Api-User", user);
            connection.setRequestProperty("X-Api-Password", password);
            connection.setRequestProperty("X-Api-Business-Line", businessLine);
            // The body is written and closed before getResponseCode, which waits for the service's
            // answer to this body.
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // Any status other than 200, including 201 or 204, counts as a failure; finally still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on success, on a non-200 status and on exceptions alike.
            if (connection != null) connection.disconnect();
        }
    }

    private void addCountry(StringBuilder form) throws Exception {
        // Each saved value is a Base64 string from ObjectSerializer; a missing key only leaves its
        // fields out, so a saved country with no saved state sends pais and idPais alone.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String country = prefs.getString("countryConfig", null);
        if (country != null) {
            // A stored object of another class makes this cast throw ClassCastException, which
            // request reports as null.
            PaisBean pais = (PaisBean) ObjectSerializer.deserialize(country);
            add(form, "pais", pais.getClaveManpower());
            add(form, "idPais", String.valueOf(pais.getIdPais()));
        }
        String state = prefs.getString("stateConfig", null);
        if (state != null) {
            add(form, "estado", ((EstadoBean) ObjectSerializer.deserialize(state)).getClaveEntidadFed());
        }
    }

    private static void add(StringBuilder form, String key, String value) throws Exception {
        // The '&' goes between pairs, never before the first; add(a, 1) followed by add(b, "x y")
        // gives a=1&b=x+y.
        if (form.length() > 0) form.append('&');
        // Keys and values are both URL-encoded, and a null value is sent as an empty one instead
        // of failing.
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
