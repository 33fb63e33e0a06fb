/*
 * Shows the signed-in user's job applications as a paged, endlessly scrolling list of vacancies.
 * onCreate builds the endpoint client and a RecyclerView whose adapter reads mlistaVacantes
 * directly, then loads the first page. GetDataTask starts a PostulacionesTask, which fetches page
 * `pagina` in the background; its onPostExecute parses the JSON into VacantesBean entries, appends
 * them, and either advances the page or stops paging. A null entry at the end of the list is the
 * loading placeholder row, and it is removed before new items are appended. cargarContenido resets
 * the paging state and reloads from page 1.
 */
package com.tormeria.appcandidatos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.adapter.PostulacionesAdapter;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.RecyclerViewEmptySupport;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Postulaciones extends ActivityManpower {

    /**
     * Built once in onCreate from stored session values and reused by every PostulacionesTask.
     */
    private EndPoints httpEndpoints;
    private TextView postulate_alert;

    private PostulacionesAdapter postulacionesAdapter;
    private RecyclerViewEmptySupport postulaciones_recyclerview;
    /**
     * Shared with the adapter, so every add or remove here must be followed by a matching notify
     * call on the UI thread.
     */
    private List<VacantesBean> mlistaVacantes = new ArrayList<>();
    private PostulacionesTask postulacionesTask = null;
    /**
     * Colour index given to each loaded vacancy, cycling 1, 2, 3; it carries over between pages,
     * so page two continues the cycle where page one ended.
     */
    int color = 1;
    /**
     * Page requested next; starts at 1 and is set to -1 once paging has stopped.
     */
    private int pagina = 1;
    /**
     * False once the last page was reached, and no further requests are made.
     */
    private boolean hasMoreData = true;
    /**
     * Supplies the numeric user id sent with each page request.
     */
    private UsuarioBean usuarioBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postulaciones);

        initView(getString(R.string.postulate_tt_bar));
        getRegister();

        // Analytics failures are only logged, so the screen still loads.
        try {
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Postulaciones");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must exist before GetDataTask runs, because the task reads it from its background
        // thread.
        httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");
        usuarioBean = applicationManpower.getDataUsuario();

        postulate_alert = (TextView) findViewById(R.id.postulate_alert);
        postulate_alert.setVisibility(View.GONE);

        postulaciones_recyclerview = (RecyclerViewEmptySupport) findViewById(R.id.list_recyclerview);
        // The adapter-backed view shows this layout instead of the list when it has no rows.
        postulaciones_recyclerview.setEmptyView(findViewById(R.id.postulate_not_results));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        postulaciones_recyclerview.setLayoutManager(layoutManager);

        // The country key given here is replaced by setPais when cargarContenido runs.
        postulacionesAdapter = new PostulacionesAdapter(this, postulaciones_recyclerview,
                mlistaVacantes, applicationManpower.getCountryConfig().getClaveManpower());
        postulaciones_recyclerview.setAdapter(postulacionesAdapter);

        // The adapter calls this when the user scrolls near the end. A null placeholder row is
        // appended first so a loading row shows, then the request starts 500 ms later; when
        // hasMoreData is false nothing is added and no request is made.
        postulacionesAdapter.setOnLoadMoreListener(new PostulacionesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (Tools.comprobarConexion(Postulaciones.this)) {
                    if (hasMoreData) {
                        mlistaVacantes.add(null);
                        postulacionesAdapter.notifyItemInserted(mlistaVacantes.size() - 1);
                        //Load more data for reyclerview
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GetDataTask();
                            }
                        }, 500);
                    }
                } else {
                    Tools.ErrorConexionInternet(Postulaciones.this);
                }
            }
        });

        // Page 1 is only requested when a connection is available; otherwise the connection error
        // is shown and the list stays empty.
        if (Tools.comprobarConexion(this)) {
            Tools.showLoad(this, 1);
            GetDataTask();
        } else {
            Tools.ErrorConexionInternet(this);
        }
    }

    //Método para cargar el contenido de acuerdo a la configuración de país seleccionada
    public void cargarContenido() {
        // Hides the warning about unusable entries left over from an earlier load.
        if (postulate_alert.getVisibility() == View.VISIBLE) {
            postulate_alert.setVisibility(View.GONE);
        }

        //Set Country
        postulacionesAdapter.setPais(applicationManpower.getCountryConfig().getClaveManpower());

        // Clears the list and resets page, paging flag and colour so the reload starts as a fresh
        // first page in the new country.
        if (Tools.comprobarConexion(this)) {
            Tools.showLoad(this, 1);

            mlistaVacantes.clear();
            hasMoreData = true;
            pagina = 1;
            color = 1;
            GetDataTask();
        } else {
            Tools.ErrorConexionInternet(this);
        }
    }

    public String GetDataTask() {

        // postulacionesTask acts as the in-flight guard, so repeated load-more callbacks do
        // not start parallel requests for the same page.
        if (postulacionesTask == null && hasMoreData) {

            try {

                // On page 1 the placeholder is added here, because no load-more callback has added
                // one; later pages get theirs from onLoadMore.
                if (pagina == 1) {
                    mlistaVacantes.add(null);
                    postulacionesAdapter.notifyItemInserted(mlistaVacantes.size() - 1);
                    postulacionesAdapter.notifyDataSetChanged();
                }

                // parseInt throws on a non-numeric id; the catch below then only logs it,
                // postulacionesTask stays null and no request is made.
                postulacionesTask = new PostulacionesTask(Integer.parseInt(usuarioBean.getIdUsuario()));
                postulacionesTask.execute((Void) null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Safe to call from the background thread, since the work is posted to the UI thread; it
     * releases the guard and placeholder and then shows the generic error.
     */
    public void CloseAllError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClosePostulacionesTask();
                    Tools.ErrorGenerar(Postulaciones.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the in-flight guard and drops the last list element when it is the loading
     * placeholder.
     */
    public void ClosePostulacionesTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postulacionesTask = null;
                // Pairs with the Tools.showLoad call made before a first-page request.
                Tools.closeLoad();

                // Only the loading placeholder is removed, never a loaded application, and the
                // adapter may then ask for a page again.
                if (mlistaVacantes.size() > 0 && mlistaVacantes.get(mlistaVacantes.size() - 1) == null) {
                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                    postulacionesAdapter.notifyItemRemoved(mlistaVacantes.size());
                    postulacionesAdapter.notifyDataSetChanged();
                }
                // Lets the adapter fire onLoadMore again after a failed request.
                postulacionesAdapter.setLoaded();

                if (!Tools.comprobarConexion(Postulaciones.this)) {
                    Tools.ErrorConexionInternet(Postulaciones.this);
                }
            }
        });
    }

    /**
     * Lista de Postulaciones Task
     */
    private class PostulacionesTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the response is
         * empty or cannot be fetched.
         */
        private JSONObject jsonObject = null;
        String html = "";
        int idUsuario = 0;

        PostulacionesTask(int usuario) {
            idUsuario = usuario;
        }

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // Requests the page held in `pagina` when the task runs, not when it was created.
                html = httpEndpoints.getListaPostulacionesJson(idUsuario, pagina);
                if (html != null && !html.equals("")) {
                    jsonObject = new JSONObject(html);
                } else {
                    // On an empty response jsonObject stays null, and onPostExecute leaves the
                    // error to CloseAllError.
                    CloseAllError();
                    ClosePostulacionesTask();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CloseAllError();
                ClosePostulacionesTask();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String[] result) {

            // The guard is cleared before parsing, so the next scroll can request the following
            // page even if parsing fails.
            postulacionesTask = null;
            Tools.closeLoad();

            try {
                if (jsonObject != null) {

                    if (jsonObject.has("total_registros")) {
                        int totalRegistros = jsonObject.getInt("total_registros");

                        if (totalRegistros > 0) {

                            if (jsonObject.has("vacantesLista")) {
                                JSONArray vacantesLista = jsonObject.getJSONArray("vacantesLista");
                                // Drops the trailing placeholder row added for this request before
                                // any real rows are appended.
                                mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                postulacionesAdapter.notifyItemRemoved(mlistaVacantes.size());

                                // A first-page result replaces whatever the list held, such as
                                // rows from before a cargarContenido reload.
                                if (pagina == 1) {
                                    mlistaVacantes.clear();
                                    postulacionesAdapter.notifyDataSetChanged();
                                }

                                for (int i = 0; i < vacantesLista.length(); i++) {
                                    JSONObject objVacante = vacantesLista.getJSONObject(i);

                                    // Only vacancies whose id_vacante converts to a positive
                                    // number are shown; any others are skipped and make the
                                    // warning in postulate_alert visible instead.
                                    if (Tools.returnInteger(objVacante.getString("id_vacante")) > 0) {

                                        // Wraps the colour after three rows. For example, four
                                        // vacancies get colours 1, 2, 3, 1.
                                        if (color > 3) {
                                            color = 1;
                                        }

                                        VacantesBean vacanteBean = new VacantesBean();

                                        vacanteBean.setIdVacante(Tools.returnInteger(objVacante.getString("id_vacante")));

                                        JSONObject objDetalle = objVacante.getJSONObject("detalleVacante");
                                        vacanteBean.setTituloVacante(objDetalle.getString("titulo_vacante"));
                                        vacanteBean.setDescripcionVacante(objDetalle.getString("descripcion_vacante"));
                                        vacanteBean.setFechaCaducidad(objDetalle.getString("fecha_caducidad"));
                                        vacanteBean.setNombreCliente(objDetalle.getString("nombre_cliente"));
                                        vacanteBean.setIdEstatus(Tools.returnInteger(objDetalle.getString("idEstatusVacante")));
                                        vacanteBean.setNumRequisicion(Tools.returnInteger(objDetalle.getString("numRequisicion")));

                                        JSONObject objDomicilio = objDetalle.getJSONObject("domicilio");
                                        vacanteBean.setCvePais(Tools.returnInteger(objDomicilio.getString("cve_pais")));
                                        vacanteBean.setDescripcionEntidadFederatriva(objDomicilio.getString("descripcion_entidad_federatriva"));
                                        vacanteBean.setDescripcionMunicipio(objDomicilio.getString("descripcion_municipio"));
                                        vacanteBean.setDescripcionPais(objDomicilio.getString("descripcion_pais"));
                                        vacanteBean.setIdEntidadFederativa(Tools.returnInteger(objDomicilio.getString("id_entidad_federativa")));
                                        vacanteBean.setIdMunicipio(Tools.returnInteger(objDomicilio.getString("id_municipio")));

                                        JSONObject objMoneda = objDetalle.getJSONObject("moneda");
                                        vacanteBean.setCveMoneda(Tools.returnInteger(objMoneda.getString("cve_moneda")));
                                        vacanteBean.setDescripcionMoneda(objMoneda.getString("descripcion_moneda"));
                                        vacanteBean.setMonedaSimbolo(objMoneda.getString("simbolo_moneda"));

                                        JSONObject objSueldo = objDetalle.getJSONObject("sueldo");
                                        vacanteBean.setIdSueldo(Tools.returnInteger(objSueldo.getString("id_sueldo")));
                                        vacanteBean.setMostrarSalario(Tools.returnBoolean(objSueldo.getString("mostrarSalario")));
                                        vacanteBean.setSueldoDesde(Tools.returnDouble(objSueldo.getString("sueldo_desde")));
                                        vacanteBean.setSueldoHasta(Tools.returnDouble(objSueldo.getString("sueldo_hasta")));
                                        vacanteBean.setColor(color);
                                        color++;

                                        mlistaVacantes.add(vacanteBean);

                                    } else {
                                        if (postulate_alert.getVisibility() == View.GONE) {
                                            postulate_alert.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // A full page of 10 means more may follow. For example, 23 results
                                // load as 10, 10 and 3; the short third page sets pagina to -1 and
                                // stops further requests.
                                if (vacantesLista.length() == 10) {
                                    hasMoreData = true;
                                    pagina = pagina + 1;
                                } else {
                                    pagina = -1;
                                    hasMoreData = false;
                                }
                            } else {
                                // A response with no vacancy list ends paging and removes the
                                // placeholder row.
                                pagina = -1;
                                hasMoreData = false;
                                mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                postulacionesAdapter.notifyItemRemoved(mlistaVacantes.size());
                            }
                        } else {
                            // A total of zero or less is treated as the end of the list.
                            pagina = -1;
                            hasMoreData = false;
                            mlistaVacantes.remove(mlistaVacantes.size() - 1);
                            postulacionesAdapter.notifyItemRemoved(mlistaVacantes.size());
                        }
                    } else {
                        // A response missing total_registros also ends paging.
                        pagina = -1;
                        hasMoreData = false;
                        mlistaVacantes.remove(mlistaVacantes.size() - 1);
                        postulacionesAdapter.notifyItemRemoved(mlistaVacantes.size());
                    }

                    postulacionesAdapter.notifyDataSetChanged();
                    // Re-arms the adapter's load-more trigger for the next scroll.
                    postulacionesAdapter.setLoaded();



                }

            } catch (Exception e) {
                // On a parse error, ClosePostulacionesTask also removes the placeholder if it is
                // still the last row.
                e.printStackTrace();
                Tools.ErrorGenerar(Postulaciones.this);
                ClosePostulacionesTask();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation goes through the same cleanup as a failure, so the guard and
            // placeholder are not left behind.
            ClosePostulacionesTask();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open navigation drawer and only leaves the screen when the drawer
        // is already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
