/*
 * Acts as the process-wide Android Application object. At startup it installs MultiDex and starts
 * the Facebook SDK, and it builds a Google Analytics tracker on first use. It stores the user and
 * several lookup catalogs as ObjectSerializer strings in the private SharedPreferences file
 * "dataPfsManpowerApp". Each download method checks Tools.comprobarConexion and then starts an
 * AsyncTask. That task builds an EndPoints client from the Utils values of the current activity,
 * calls one web service, parses the JSON or markup reply and writes the result under a fixed key,
 * which the getter methods deserialize later. The activity given to setActivity is shared state
 * that these tasks and some readers use, so it has to be set before they run.
 */
package com.tormeria.appcandidatos;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.bean.ComboAreaBean;
import com.tormeria.bean.ComboDiaBean;
import com.tormeria.bean.ComboHorarioBean;
import com.tormeria.bean.ComboSalarioBean;
import com.tormeria.bean.ComboUbicacionBean;
import com.tormeria.bean.EstadoBean;
import com.tormeria.bean.ListaComboAreas;
import com.tormeria.bean.ListaComboDias;
import com.tormeria.bean.ListaComboHorarios;
import com.tormeria.bean.ListaComboSalario;
import com.tormeria.bean.ListaComboUbicaciones;
import com.tormeria.bean.ListaPaisesBean;
import com.tormeria.bean.ListaUnidadesBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.bean.UnidadesBean;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.ObjectSerializer;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Application subclass, so Android creates one instance per process when it is declared as the
 * app's application class. Its cached data and background downloads are therefore shared by every
 * screen.
 */
public class ApplicationManpower extends Application {

    /**
     * Stays null until the first getDefaultTracker call and is then reused; only that synchronized
     * method assigns it.
     */
    private Tracker mTracker;
    //Declaracion de las variables globales
    Activity activity = null;
    /**
     * In-memory user; setUsuario sets it to the bean it saves and getDataUsuario replaces it with
     * the bean it loads.
     */
    UsuarioBean usuarioBean = null;

    /**
     * Returns null until setActivity is first called. getCountryConfig, getStateConfig and every
     * background task here pass this value on, so they depend on it being set.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps a reference to the given activity in this process-wide object. Nothing in this class
     * clears it; it holds until the next call replaces it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Inicializacion de Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Comes after sdkInitialize so that app-event logging starts on an SDK that has already
        // been set up with the application context.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, right after super.attachBaseContext and before onCreate, so classes held
        // in secondary dex files can be loaded when the rest of the app starts.
        MultiDex.install(this);
    }

    /**
     * synchronized so two threads calling at the same time cannot both find mTracker null and
     * create two separate trackers.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Configured from the R.xml.global_tracker resource; every later call returns this
            // same object.
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /***
     * Guarda datos de Usuario
     * @param usuarioBean Objeto de tipo UsuarioBean
     */
    public void setUsuario(UsuarioBean usuarioBean) {
        // Same private preference file that the catalog downloads write to. commit() writes
        // synchronously, so the user is on disk when this method returns.
        SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        try {
            editor.putString("dataUserManpower", ObjectSerializer.serialize(usuarioBean));
        } catch (IOException e) {
            // If serialization fails, the trace is printed and the commit below runs with that key
            // unchanged, yet the in-memory field is still replaced.
            e.printStackTrace();
        }
        editor.commit();
        this.usuarioBean = usuarioBean;
    }

    /***
     * Obtiene datos salvados de Usuario
     * @return usuarioBean Objeto de tipo UsuarioBean
     */
    public UsuarioBean getDataUsuario() {
        // Starting from a fresh bean means an unregistered device or a failed read still returns a
        // non-null object.
        usuarioBean = new UsuarioBean();
        SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        // setUsuario never writes "registerApp", so a saved user is returned only once that flag
        // has been set to true. Until then the stored data is ignored.
        boolean registerUser = preferencias.getBoolean("registerApp", false);
        if (registerUser) {
            try {
                // The fallback for a missing key is a serialized new UsuarioBean, so deserialize
                // is handed a serialized bean rather than null.
                usuarioBean = (UsuarioBean) ObjectSerializer.deserialize(preferencias.getString("dataUserManpower", ObjectSerializer.serialize(new UsuarioBean())));
            } catch (IOException e) {
                // On either failure the empty bean created above is returned.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return usuarioBean;
    }

    /***
     * Obtiene datos salvados Pais
     * @return Objeto de tipo PaisBean
     */
    public PaisBean getCountryConfig() {
        // Opens the same preference file, but through the activity, so setActivity must have been
        // called first or getActivity() returns null.
        SharedPreferences preferencias = getActivity().getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        PaisBean countryDefault = new PaisBean();
        try {
            // A missing "countryConfig" key falls back to a serialized empty PaisBean.
            // getObtenerSalario uses getClaveManpower of the result to format amounts.
            countryDefault = (PaisBean) ObjectSerializer.deserialize(preferencias.getString("countryConfig", ObjectSerializer.serialize(new PaisBean())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the empty PaisBean created above when reading or deserializing fails.
        return countryDefault;
    }

    /***
     * Obtiene datos salvados Estado
     * @return Objeto de tipo EstadoBean
     */
    public EstadoBean getStateConfig() {
        // Same pattern as getCountryConfig, with the "stateConfig" key and the same dependence on
        // setActivity.
        SharedPreferences preferencias = getActivity().getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        EstadoBean stateDefault = new EstadoBean();
        try {
            stateDefault = (EstadoBean) ObjectSerializer.deserialize(preferencias.getString("stateConfig", ObjectSerializer.serialize(new EstadoBean())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return stateDefault;
    }

    /***
     * Obtiene datos salvados Lista OBj Regiones
     * @return listaRegiones Objeto de tipo ListaPaisesBean
     */
    public ListaPaisesBean getListaRegionesBean() {
        // Reads the list that getCatRegiones saves under "listaRegiones". The fallback is a
        // serialized new ListaPaisesBean, and on failure the new object created here is returned.
        ListaPaisesBean listaRegiones = new ListaPaisesBean();
        SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        try {
            listaRegiones = (ListaPaisesBean) ObjectSerializer.deserialize(preferencias.getString("listaRegiones", ObjectSerializer.serialize(new ListaPaisesBean())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return listaRegiones;
    }

    /**
     * Downloads the image at url in the background and saves it as profile.jpg in the app-private
     * "profile" directory. It returns at once and reports nothing to the caller when the download
     * finishes or fails. With no connection according to Tools.comprobarConexion it does nothing.
     */
    public void downloadImageProfile(final String url) {
        if (Tools.comprobarConexion(this)) {
            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        Bitmap myBitmap = null;
                        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

                        URL mUrl = new URL(url);
                        HttpURLConnection connection = null;

                        // Only the exact protocol string "http" takes the plain branch; any other
                        // protocol goes through the HttpsURLConnection cast.
                        if (mUrl.getProtocol().equals("http")) {
                            connection = (HttpURLConnection) mUrl.openConnection();
                        } else {
                            connection = (HttpsURLConnection) mUrl.openConnection();
                        }

                        // Both timeouts are in milliseconds: 100000 ms (100 s) to wait for data
                        // and 105000 ms (105 s) to open the connection.
                        connection.setReadTimeout(100000);
                        connection.setConnectTimeout(105000);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.connect();

                        try {
                            is = connection.getInputStream();
                            // decodeStream returns null when the bytes are not a decodable image.
                            // In that case no file is touched and any earlier profile.jpg is kept.
                            myBitmap = BitmapFactory.decodeStream(is);
                            if (myBitmap != null) {
                                // The activity supplies the context for getDir, so it must still
                                // be set when the task actually runs.
                                ContextWrapper cw = new ContextWrapper(getActivity());
                                File directory = cw.getDir("profile", Context.MODE_PRIVATE);
                                File myPath = new File(directory, "profile.jpg");
                                // The old file is deleted before the new one is written. If
                                // compress or flush then fails, the previous picture is already
                                // gone.
                                if (myPath.exists()) {
                                    myPath.delete();
                                }

                                fos = new FileOutputStream(myPath);
                                myBitmap.setHasAlpha(true);
                                // Encodes as JPEG at quality 100, the top of the 0 to 100 range.
                                myBitmap.compress(compressFormat, 100, fos);
                                fos.flush();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Rethrown after printing, so the finally block runs and the outer
                            // catch then ends the task.
                            throw e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        } finally {
                            // fos is still null when no bitmap was decoded, and is is still null
                            // if getInputStream threw, hence both null checks before closing.
                            if (fos != null) {
                                fos.close();
                            }

                            if (is != null) {
                                is.close();
                            }
                            connection.disconnect();
                        }

                    } catch (IOException e) {
                        // Any IOException, including a malformed URL or a failed connect, is only
                        // printed.
                        e.printStackTrace();
                    }

                    return null;
                }
            };
            // execute() only queues the task on AsyncTask's default executor, so the file may not
            // exist yet when this method returns.
            taskNewOperation.execute();
        }
    }


    /**
     * Metodo para obtener pais de origen donde se registro
     */
    public void getCountryOrigin() {
        // Final so the background task can write countryOrigin through this same preferences
        // object.
        final SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        boolean registroApp = preferencias.getBoolean("registerApp", false);
        // An empty string means no origin is stored yet. Once a non-blank id has been saved, later
        // calls skip the request.
        String countryOrigin = preferencias.getString("countryOrigin", "");

        // Runs only when all three hold: the user is registered, no origin is stored, and
        // Tools.comprobarConexion returns true.
        if (registroApp && countryOrigin.equals("") && Tools.comprobarConexion(this)) {

            try {
                // Because registerApp is true here, this is the stored user unless deserializing
                // it failed, in which case it is an empty bean.
                UsuarioBean usuarioBean = getDataUsuario();
                final String idUsuario = usuarioBean.getIdUsuario();
                // An id of "0" is skipped, so no request is sent for it. A null id would throw
                // here and be caught by the outer catch.
                if (!idUsuario.equals("0")) {
                    AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                        Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                        "dataPfsManpowerApp");
                                // The reply is markup rather than JSON, so it is parsed with Jsoup
                                // and searched by element name.
                                String respuesta = endPoints.getConsultaDatosPorID(idUsuario);
                                if (respuesta != null && !respuesta.equals("")) {
                                    Document doc = Jsoup.parse(respuesta);
                                    if (doc != null) {
                                        Elements elementRespuesta = doc.select("datosPerCandidatoByid_candidato");
                                        // Only the first matching element is read; its id_pais
                                        // text becomes the stored origin.
                                        if (elementRespuesta.size() > 0) {
                                            String id_pais = elementRespuesta.get(0).getElementsByTag("id_pais").text();
                                            // A blank id_pais is not saved, which leaves
                                            // countryOrigin empty so the next call tries again.
                                            if (!id_pais.trim().equals("")) {
                                                SharedPreferences.Editor editor = preferencias.edit();
                                                editor.putString("countryOrigin", id_pais);
                                                editor.commit();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in the request or parsing is printed, and nothing is
                                // stored.
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    taskNewOperation.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /***
     * Obtiene el catalogo de regiones del servicio web y lo guarda
     * @throws IOException
     */
    public void getCatRegiones() throws IOException {

        // With no connection this returns without doing anything, and any list cached earlier
        // stays in place.
        if (Tools.comprobarConexion(this)) {

            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                "dataPfsManpowerApp");
                        String respuesta = endPoints.getCatRegiones();
                        // Tools.isJSONValid must accept the reply before a JSONObject is built
                        // from it; otherwise the reply is dropped.
                        if (respuesta != null && !respuesta.equals("") && Tools.isJSONValid(respuesta)) {

                            JSONObject obj = new JSONObject(respuesta);
                            // The reply must be an object that has both "data" and "code", and
                            // only code 200 is processed. Any other code leaves the cache
                            // unchanged.
                            if (obj != null && obj.has("data") && obj.has("code")){
                                int code = obj.getInt("code");
                                if(code == 200){
                                    JSONArray arrayData = obj.getJSONArray("data");
                                    ListaPaisesBean listaRegiones = new ListaPaisesBean();
                                    List<PaisBean> listRegiones = new ArrayList<>();
                                    for (int i = 0; i < arrayData.length(); i++) {
                                        JSONObject objData = arrayData.getJSONObject(i);
                                        // getInt throws JSONException when "status" is missing or
                                        // not numeric. The same applies to the getters below, and
                                        // any such failure aborts the whole loop so nothing is
                                        // saved.
                                        int status = objData.getInt("status");
                                        // Only entries with status 1 become PaisBean objects; for
                                        // example, data with statuses 1, 0, 1 yields two regions.
                                        if (status == 1) {
                                            PaisBean paisBean = new PaisBean();
                                            paisBean.setIdPais(objData.getInt("idPais"));
                                            paisBean.setClaveManpower(objData.getString("claveManpower"));
                                            paisBean.setNombrePais(objData.getString("nombrePais"));
                                            paisBean.setLatitud(objData.getString("latitud"));
                                            paisBean.setLongitud(objData.getString("longitud"));
                                            listRegiones.add(paisBean);
                                        }
                                    }
                                    // Sorted by nombrePais ignoring case, so "chile" and "Chile"
                                    // compare equal and "argentina" comes before "Brasil".
                                    Collections.sort(listRegiones, new Comparator<PaisBean>() {
                                        @Override
                                        public int compare(PaisBean s1, PaisBean s2) {
                                            return s1.getNombrePais().compareToIgnoreCase(s2.getNombrePais());
                                        }
                                    });
                                    listaRegiones.setListaRegiones(listRegiones);
                                    try {
                                        // An empty result is not written, so a reply with no
                                        // active regions keeps the list saved by an earlier run.
                                        if (listRegiones.size() > 0) {
                                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferencias.edit();
                                            // Stored under "listaRegiones", the key that
                                            // getListaRegionesBean reads.
                                            editor.putString("listaRegiones", ObjectSerializer.serialize(listaRegiones));
                                            editor.commit();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A bad field anywhere in the reply lands here, and the regions parsed
                        // before it are discarded.
                        e.printStackTrace();
                    }

                    return null;
                }
            };
            // The cache is updated some time after this method returns, so callers cannot read the
            // new list right away.
            taskNewOperation.execute();
        }
    }

    /***
     * Obtiene las unidades de negocio del servicio web y las guarda
     * @throws IOException
     */
    public void getUnidadesNegocio() throws IOException {

        // Same flow as getCatRegiones, but it stores business units under "listaUnidades".
        if (Tools.comprobarConexion(this)) {

            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                "dataPfsManpowerApp");
                        String respuesta = endPoints.getUnidadesNegocio();
                        if (respuesta != null && !respuesta.equals("") && Tools.isJSONValid(respuesta)) {

                            // Unlike the regions service, this one replies with a bare JSON array
                            // with no code wrapper. An empty array skips everything and keeps the
                            // old cache.
                            JSONArray arrayData = new JSONArray(respuesta);
                            if (arrayData != null && arrayData.length() > 0) {
                                ListaUnidadesBean listaUnidades = new ListaUnidadesBean();
                                List<UnidadesBean> unidades = new ArrayList<>();
                                for (int i = 0; i < arrayData.length(); i++) {
                                    JSONObject objData = arrayData.getJSONObject(i);
                                    // uni_activo is read as an int for the filter and read again
                                    // as a string for the bean; only the value 1 is kept.
                                    int status = objData.getInt("uni_activo");
                                    if (status == 1) {
                                        UnidadesBean unidadesBean = new UnidadesBean();
                                        unidadesBean.setUniIdUnidad(objData.getString("uni_id_unidad"));
                                        unidadesBean.setUniIdPais(objData.getString("uni_id_pais"));
                                        unidadesBean.setUniIdEntidad(objData.getString("uni_id_entidad"));
                                        unidadesBean.setUniUnidad(objData.getString("uni_unidad"));
                                        unidadesBean.setUniDelegacion(objData.getString("uni_delegacion"));
                                        unidadesBean.setUniColonia(objData.getString("uni_colonia"));
                                        unidadesBean.setUniCalle(objData.getString("uni_calle"));
                                        unidadesBean.setUniNumero(objData.getString("uni_numero"));
                                        unidadesBean.setUniCodigoPostal(objData.getString("uni_codigo_postal"));
                                        unidadesBean.setUniIdCcos(objData.getString("uni_id_ccos"));
                                        unidadesBean.setUniActivo(objData.getString("uni_activo"));
                                        unidadesBean.setUniNomContacto(objData.getString("uni_nom_contacto"));
                                        unidadesBean.setApPatContacto(objData.getString("ap_pat_contacto"));
                                        unidadesBean.setApMatContacto(objData.getString("ap_mat_contacto"));
                                        unidadesBean.setUniMailContacto(objData.getString("uni_mail_contacto"));
                                        unidadesBean.setUniTelContacto(objData.getString("uni_tel_contacto"));
                                        unidadesBean.setUniLatitud(objData.getString("uni_latitud"));
                                        unidadesBean.setUniLongitud(objData.getString("uni_longitud"));
                                        unidades.add(unidadesBean);
                                    }
                                }

                                // Sorted case-insensitively by unit name, as with regions.
                                Collections.sort(unidades, new Comparator<UnidadesBean>() {
                                    @Override
                                    public int compare(UnidadesBean s1, UnidadesBean s2) {
                                        return s1.getUniUnidad().compareToIgnoreCase(s2.getUniUnidad());
                                    }
                                });
                                listaUnidades.setListaUnidades(unidades);
                                try {
                                    // Saved only when at least one active unit exists.
                                    if (unidades.size() > 0) {
                                        SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferencias.edit();
                                        editor.putString("listaUnidades", ObjectSerializer.serialize(listaUnidades));
                                        editor.commit();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            };
            taskNewOperation.execute();
        }
    }

    /**
     * Metodo para obtener listado de areas de interes de vacantes
     *
     * @throws IOException
     */
    public void getObtenerAreaInteres() throws IOException {

        // Downloads the interest areas and caches them under "listaComboAreas", in reply order
        // because no sort is applied.
        if (Tools.comprobarConexion(this)) {

            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                "dataPfsManpowerApp");
                        String respuesta = endPoints.getObtenerAreaInteres();
                        if (respuesta != null && !respuesta.equals("")) {
                            Document doc = Jsoup.parse(respuesta);
                            if (doc != null) {

                                // Each obtenerAreaInteresByEstatus element is one area. Child tags
                                // are read by name, and text() of an absent tag is an empty
                                // string.
                                Elements elementRespuesta = doc.select("obtenerAreaInteresByEstatus");
                                ListaComboAreas listaAreas = new ListaComboAreas();
                                List<ComboAreaBean> areas = new ArrayList<>();
                                if (elementRespuesta.size() > 0) {
                                    for (int i = 0; i < elementRespuesta.size(); i++) {
                                        String cve_estatus = elementRespuesta.get(i).getElementsByTag("cve_estatus").text();
                                        // cve_estatus is trimmed before it is compared, so " 1 "
                                        // counts as active and "01" does not.
                                        if (cve_estatus.trim().equals("1")) {
                                            ComboAreaBean comboAreaBean = new ComboAreaBean();
                                            comboAreaBean.setCveAreaInteres(elementRespuesta.get(i).getElementsByTag("cve_area_interes").text());
                                            comboAreaBean.setDescripcionAreaInteres(elementRespuesta.get(i).getElementsByTag("descripcion_area_interes").text());
                                            areas.add(comboAreaBean);
                                        }
                                    }
                                    listaAreas.setListaAreas(areas);
                                    try {
                                        // Written only when at least one area is active, so an
                                        // empty reply keeps the earlier list.
                                        if (areas.size() > 0) {
                                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferencias.edit();
                                            editor.putString("listaComboAreas", ObjectSerializer.serialize(listaAreas));
                                            editor.commit();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catches every Exception, unlike getCatRegiones, so runtime failures
                        // during the request or parsing also end the task quietly.
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            taskNewOperation.execute();
        }
    }

    /**
     * Metodo para obtener listado de salarios
     *
     * @throws IOException
     */
    public void getObtenerSalario() throws IOException {

        // Downloads the salary ranges, formats them for the configured country and caches them
        // under "listaComboSalarios".
        if (Tools.comprobarConexion(this)) {

            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                "dataPfsManpowerApp");
                        String respuesta = endPoints.getObtenerSalario();
                        if (respuesta != null && !respuesta.equals("")) {
                            Document doc = Jsoup.parse(respuesta);
                            // Reads the country through the activity. If setActivity was never
                            // called this throws, and the catch below drops the whole catalog.
                            PaisBean pais = getCountryConfig();
                            if (doc != null) {

                                Elements elementRespuesta = doc.select("obtenerSalarioByEstatus");
                                ListaComboSalario listaSalario = new ListaComboSalario();
                                List<ComboSalarioBean> salarios = new ArrayList<>();
                                if (elementRespuesta.size() > 0) {
                                    for (int i = 0; i < elementRespuesta.size(); i++) {
                                        String cve_estatus = elementRespuesta.get(i).getElementsByTag("cve_estatus").text();
                                        if (cve_estatus.trim().equals("1")) {
                                            ComboSalarioBean comboSalario = new ComboSalarioBean();
                                            comboSalario.setCveSalario(elementRespuesta.get(i).getElementsByTag("cve_salario").text());
                                            String salario = elementRespuesta.get(i).getElementsByTag("descripcion_salario").text();
                                            // For example, "5000 - 10000" splits on " - " into
                                            // "5000" and "10000". Each part is formatted by
                                            // Tools.moneyFormatNotDecimal with the country key,
                                            // and the two are joined with " a ". A description
                                            // without that separator, such as "20000", is kept
                                            // unchanged.
                                            String[] salarioSplit = salario.split(" - ");
                                            // Both halves must be non-empty; " - 5000" splits into
                                            // an empty first part and is kept as written.
                                            if (salarioSplit.length > 1 && salarioSplit[0].length() > 0 && salarioSplit[1].length() > 0) {
                                                // Double.parseDouble throws NumberFormatException
                                                // for a side such as "abc". The outer catch then
                                                // discards every salary already collected, so
                                                // nothing is saved.
                                                String inicio = Tools.moneyFormatNotDecimal(Double.parseDouble(salarioSplit[0]), pais.getClaveManpower());
                                                String fin = Tools.moneyFormatNotDecimal(Double.parseDouble(salarioSplit[1]), pais.getClaveManpower());
                                                salario = inicio + " a " + fin;
                                            }
                                            comboSalario.setDescripcionSalario(salario);
                                            salarios.add(comboSalario);
                                        }
                                    }
                                    listaSalario.setListaSalarios(salarios);
                                    try {
                                        if (salarios.size() > 0) {
                                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferencias.edit();
                                            // The stored descriptions are already display text,
                                            // not numbers.
                                            editor.putString("listaComboSalarios", ObjectSerializer.serialize(listaSalario));
                                            editor.commit();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            taskNewOperation.execute();
        }
    }

    /**
     * Metodo para obtener combo dias a laborar
     *
     * @throws IOException
     */
    public void getObtenerDiasLaborar() throws IOException {

        // Downloads the workday options and caches the active ones under "listaComboDias", in
        // reply order.
        if (Tools.comprobarConexion(this)) {

            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                "dataPfsManpowerApp");
                        String respuesta = endPoints.getObtenerDiasLaborar();
                        if (respuesta != null && !respuesta.equals("")) {
                            Document doc = Jsoup.parse(respuesta);
                            if (doc != null) {

                                Elements elementRespuesta = doc.select("obtenerDiasLaborarByEstatus");
                                ListaComboDias listaDias = new ListaComboDias();
                                List<ComboDiaBean> dias = new ArrayList<>();
                                if (elementRespuesta.size() > 0) {
                                    for (int i = 0; i < elementRespuesta.size(); i++) {
                                        String cve_estatus = elementRespuesta.get(i).getElementsByTag("cve_estatus").text();
                                        // Only a trimmed status of "1" is kept, as in the other
                                        // markup catalogs.
                                        if (cve_estatus.trim().equals("1")) {
                                            ComboDiaBean comboDiaBean = new ComboDiaBean();
                                            comboDiaBean.setCveDiaLaboral(elementRespuesta.get(i).getElementsByTag("cve_dia_laboral").text());
                                            comboDiaBean.setDescripcionDiaLaboral(elementRespuesta.get(i).getElementsByTag("descripcion_dia_laboral").text());
                                            dias.add(comboDiaBean);
                                        }
                                    }
                                    listaDias.setListaDias(dias);
                                    try {
                                        // Skipping the write on an empty result keeps any earlier
                                        // list.
                                        if (dias.size() > 0) {
                                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferencias.edit();
                                            editor.putString("listaComboDias", ObjectSerializer.serialize(listaDias));
                                            editor.commit();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            taskNewOperation.execute();
        }
    }

    /**
     * Metodo para obtener combo horarios
     *
     * @throws IOException
     */
    public void getObtenerHorario() throws IOException {

        // Downloads the schedule options and caches the active ones under "listaComboHorarios", in
        // reply order.
        if (Tools.comprobarConexion(this)) {

            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                "dataPfsManpowerApp");
                        String respuesta = endPoints.getObtenerHorario();
                        if (respuesta != null && !respuesta.equals("")) {
                            Document doc = Jsoup.parse(respuesta);
                            if (doc != null) {

                                Elements elementRespuesta = doc.select("obtenerHorarioByEstatus");
                                ListaComboHorarios listaHorarios = new ListaComboHorarios();
                                List<ComboHorarioBean> horarios = new ArrayList<>();
                                if (elementRespuesta.size() > 0) {
                                    for (int i = 0; i < elementRespuesta.size(); i++) {
                                        String cve_estatus = elementRespuesta.get(i).getElementsByTag("cve_estatus").text();
                                        // Inactive schedules are left out of the list.
                                        if (cve_estatus.trim().equals("1")) {
                                            ComboHorarioBean comboHorarioBean = new ComboHorarioBean();
                                            comboHorarioBean.setCveHorario(elementRespuesta.get(i).getElementsByTag("cve_horario").text());
                                            comboHorarioBean.setDescripcionHorario(elementRespuesta.get(i).getElementsByTag("descripcion_horario").text());
                                            horarios.add(comboHorarioBean);
                                        }
                                    }
                                    listaHorarios.setListaHorarios(horarios);
                                    try {
                                        // Written only when at least one schedule is active.
                                        if (horarios.size() > 0) {
                                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferencias.edit();
                                            editor.putString("listaComboHorarios", ObjectSerializer.serialize(listaHorarios));
                                            editor.commit();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            taskNewOperation.execute();
        }
    }

    /**
     * Metodo para obtener combo ubicacion de vacante
     *
     * @throws IOException
     */
    public void getObtenerUbicacion() throws IOException {

        // Downloads the location options (state and country codes with a description) and caches
        // them under "listaComboUbicaciones".
        if (Tools.comprobarConexion(this)) {

            AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                "dataPfsManpowerApp");
                        String respuesta = endPoints.getObtenerUbicacion();
                        if (respuesta != null && !respuesta.equals("")) {
                            Document doc = Jsoup.parse(respuesta);
                            if (doc != null) {

                                // Entries come from obtenerEstadoByPais elements. Unlike the other
                                // catalogs, no status filter is applied, so every element becomes
                                // a ComboUbicacionBean.
                                Elements elementRespuesta = doc.select("obtenerEstadoByPais");
                                ListaComboUbicaciones listaUbicaciones = new ListaComboUbicaciones();
                                List<ComboUbicacionBean> ubicaciones = new ArrayList<>();
                                if (elementRespuesta.size() > 0) {
                                    for (int i = 0; i < elementRespuesta.size(); i++) {
                                        ComboUbicacionBean comboUbicacionBean = new ComboUbicacionBean();
                                        comboUbicacionBean.setCveEstado(elementRespuesta.get(i).getElementsByTag("cve_estado").text());
                                        comboUbicacionBean.setCvePais(elementRespuesta.get(i).getElementsByTag("cve_pais").text());
                                        comboUbicacionBean.setDescripcionEstado(elementRespuesta.get(i).getElementsByTag("descripcion_estado").text());
                                        ubicaciones.add(comboUbicacionBean);
                                    }
                                    listaUbicaciones.setListaUbicaciones(ubicaciones);
                                    try {
                                        // Written only when the reply had at least one matching
                                        // element.
                                        if (ubicaciones.size() > 0) {
                                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferencias.edit();
                                            editor.putString("listaComboUbicaciones", ObjectSerializer.serialize(listaUbicaciones));
                                            editor.commit();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            taskNewOperation.execute();
        }
    }

    /**
     * Splits a comma-separated list of vacancy ids and calls saveLocalFavorites once per id. For
     * example, "12,34" starts two requests, and the trailing comma in "12," is dropped by split.
     */
    public void registerLocalFavorites(int id_usuario, String localFavorites){
        try{
            // Blank input and a lone comma are ignored. ",," also produces nothing, because split
            // removes trailing empty strings and returns an empty array.
            if (!localFavorites.trim().equals("") && !localFavorites.trim().equals(",")) {
                String[] numbersIds = localFavorites.split(",");
                if (numbersIds.length > 0) {
                    for (int i = 0; i < numbersIds.length; i++) {
                        // parseInt throws on an empty or space-padded part, as in "12,,34" or "12,
                        // 34". Ids before that part are already queued; the rest are skipped by
                        // the catch below.
                        saveLocalFavorites(id_usuario, Integer.parseInt(numbersIds[i]));
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queues one background request for this user and vacancy pair. Nothing is retried or recorded
     * when there is no connection or the call fails.
     */
    public void saveLocalFavorites(final int id_usuario, final int id_vacante) {
        try {
            if(Tools.comprobarConexion(this)) {
                AsyncTask<Void, Void, Void> taskNewOperation = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            EndPoints endPoints = new EndPoints(getActivity(), Utils.getToken(getActivity()), Utils.getUser(getActivity()),
                                    Utils.getPassword(getActivity()), Utils.getBusinessLine(getActivity()), Utils.getUrl(getActivity()),
                                    "dataPfsManpowerApp");
                            // The service method takes the vacancy id first and the user id
                            // second, the reverse of this method's parameters.
                            endPoints.getAgregaVacanteFavoritos(id_vacante, id_usuario);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return null;
                    }
                };
                taskNewOperation.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
