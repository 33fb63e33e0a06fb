/*
 * Shows the user's saved job vacancies in a swipeable, paged list and lets the user remove them.
 * onCreate wires the RecyclerView, the adapter and its listeners, then starts the first fetch
 * through GetDataTask, which launches a FavoritosTask. Registered users (the registerApp
 * preference) are served page by page from the server by user id; unregistered users get one
 * request built from the localFavorites preference. Both tasks share this activity's list, its
 * paging fields and its single dialog reference, and a null list entry stands for a page still
 * loading. Deletion goes through DeleteFavoritesTask for registered users and through the local
 * store otherwise, and in both cases the row leaves the list only when the success dialog is
 * confirmed.
 */
package com.tormeria.appcandidatos;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.adapter.FavoritosAdapter;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.HideShowScrollListenerSN;
import com.tormeria.manpowerlib.RecyclerViewEmptySupport;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Favoritos extends ActivityManpower {

    /**
     * The empty view set in onCreate is shown by this custom RecyclerView subclass in place of the
     * list.
     */
    private RecyclerViewEmptySupport favoritos_recyclerview;
    private FavoritosAdapter favoritosAdapter;
    private Dialog dialogGeneral;
    private EndPoints httpEndpoints;
    /**
     * Holds the rows the adapter is built with; besides VacantesBean rows it may hold one trailing
     * null entry that marks a page being fetched.
     */
    private List<VacantesBean> mlistaVacantes = new ArrayList<>();
    /**
     * Non-null while a fetch is running; GetDataTask starts nothing while it is set, so at most
     * one page request is in flight.
     */
    private FavoritosTask favoritosTask = null;
    /**
     * Colour index given to each new row, cycling 1, 2, 3 across pages; cargarContenido resets it
     * to 1.
     */
    int color = 1;
    /**
     * Next server page to request for registered users; starts at 1, grows by one per full page
     * and is set to -1 once the list is complete.
     */
    private int pagina = 1;
    /**
     * Gate checked by both onLoadMore and GetDataTask; once false, no further page is requested
     * until cargarContenido resets it.
     */
    private boolean hasMoreData = true;

    private LinearLayout ll_social_network;

    /**
     * Non-null while a server delete is running; the click handler ignores further delete taps
     * until it is cleared.
     */
    private DeleteFavoritesTask deleteFavoritesTask = null;
    private UsuarioBean usuarioBean = null;
    /**
     * Assigned on each delete tap; GetDataTask reads its own local copy of the same preferences
     * file instead.
     */
    private SharedPreferences preferencias;
    private TextView favorites_alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritos);
        // Every place that opens an alert first dismisses and nulls this reference, so at most one
        // alert is tracked at a time.
        dialogGeneral = null;
        initView(getString(R.string.favorites_tt_bar));

        getRegister();

        // Analytics failures are only printed, so the screen still builds when the tracker is
        // unavailable.
        try {
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Favoritos");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request helper built once from the stored token, user, password, business line and URL,
        // and reused by both background tasks.
        httpEndpoints = new EndPoints(Favoritos.this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this),
                Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");
        usuarioBean = applicationManpower.getDataUsuario();

        // The alert is revealed later only when a returned favorite has a non-positive id.
        favorites_alert = (TextView) findViewById(R.id.favorites_alert);
        favorites_alert.setVisibility(View.GONE);
        ll_social_network = (LinearLayout) findViewById(R.id.ll_social_network);

        favoritos_recyclerview = (RecyclerViewEmptySupport) findViewById(R.id.list_recyclerview);
        favoritos_recyclerview.setEmptyView(findViewById(R.id.favorites_not_results));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        favoritos_recyclerview.setLayoutManager(layoutManager);

        // The list passed here is the same instance this activity later changes before each notify
        // call.
        favoritosAdapter = new FavoritosAdapter(this, favoritos_recyclerview, mlistaVacantes,
                applicationManpower.getCountryConfig().getClaveManpower());
        favoritos_recyclerview.setAdapter(favoritosAdapter);
        // Single mode in the swipe library keeps at most one row swiped open at a time.
        favoritosAdapter.setMode(Attributes.Mode.Single);

        favoritosAdapter.setOnLoadMoreListener(new FavoritosAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Nothing is appended when the device is offline or the list is already complete,
                // so no placeholder is left behind in those cases.
                if (Tools.comprobarConexion(Favoritos.this)) {
                    if (Favoritos.this.hasMoreData) {
                        // The null entry shows the pending page; onPostExecute or
                        // CloseFavoritosTask removes it when the page arrives or fails.
                        mlistaVacantes.add(null);
                        favoritosAdapter.notifyItemInserted(mlistaVacantes.size() - 1);
                        // The fetch starts 500 ms later on the main thread; GetDataTask still
                        // returns without a request if another fetch is running.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GetDataTask();
                            }
                        }, 500);
                    }
                } else {
                    Tools.ErrorConexionInternet(Favoritos.this);
                }
            }
        });

        favoritosAdapter.setOnItemClickListener(new FavoritosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View v, final VacantesBean vacantesBean, final int position,
                                    final SwipeLayout item_swipe) {
                // Only the delete control on a row is handled; other clicks fall through to the
                // default branch.
                switch (view.getId()) {
                    case R.id.item_delete:
                        if (vacantesBean != null) {
                            preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                            // A missing registerApp key reads as false, which sends the user down
                            // the local-only branch.
                            boolean registrado = preferencias.getBoolean("registerApp", false);
                            if (registrado) {
                                if (Tools.comprobarConexion(Favoritos.this)) {
                                    // A tap while a delete is already running does nothing, with
                                    // no message to the user.
                                    if (deleteFavoritesTask == null) {
                                        Tools.showLoad(Favoritos.this, 1);
                                        deleteFavoritesTask = new DeleteFavoritesTask(vacantesBean.getIdVacante(),
                                                Integer.parseInt(usuarioBean.getIdUsuario()), position, item_swipe);
                                        deleteFavoritesTask.execute((Void) null);
                                    }
                                } else {
                                    Tools.ErrorConexionInternet(Favoritos.this);
                                }
                            } else {
                                Tools.showLoad(Favoritos.this, 1);
                                // Unregistered users keep favorites only on the device, so the
                                // removal needs no connection check.
                                Tools.removeFavoritesLocal(Favoritos.this, "" + vacantesBean.getIdVacante(), "dataPfsManpowerApp");

                                // After 700 ms the loader closes and the success alert opens; the
                                // row itself is removed only when its button is tapped.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Tools.closeLoad();
                                        if (dialogGeneral != null) {
                                            dialogGeneral.dismiss();
                                            dialogGeneral = null;
                                        }
                                        dialogGeneral = Tools.alertOne(Favoritos.this, getString(R.string.favorites_alert_success),
                                                getString(R.string.favorites_alert_btn), 1);
                                        Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                                        btn_uno.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (dialogGeneral != null) {
                                                    dialogGeneral.dismiss();
                                                    dialogGeneral = null;
                                                }
                                                Tools.closeAlert();

                                                favoritosAdapter.removeItem(position, item_swipe);
                                                // Rows after the removed one move up, so every
                                                // remaining row is rebound to pick up its new
                                                // position.
                                                favoritosAdapter.notifyItemRangeChanged(0, favoritosAdapter.getItemCount());
                                            }
                                        });
                                        dialogGeneral.show();
                                    }
                                }, 700);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The social bar slides back to 0 when the scroll listener calls onShowSN and moves 300 px
        // down when it calls onHideSN, each over 200 ms.
        favoritos_recyclerview.addOnScrollListener(new HideShowScrollListenerSN(this) {
            @Override
            public void onShowSN() {
                ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(0);
            }

            @Override
            public void onHideSN() {
                ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(300);
            }
        });
        // First load: when online, shows the loader and asks for page 1; GetDataTask adds the
        // placeholder for that page.
        if (Tools.comprobarConexion(Favoritos.this)) {
            Tools.showLoad(Favoritos.this, 1);
            GetDataTask();
        } else {
            Tools.ErrorConexionInternet(Favoritos.this);
        }
    }

    /**
     * Reloads the whole list from page 1 and refreshes the adapter's country key; offline, it only
     * reports the connection error and leaves the list as it was.
     */
    public void cargarContenido() {

        if (favorites_alert.getVisibility() == View.VISIBLE) {
            favorites_alert.setVisibility(View.GONE);
        }

        favoritosAdapter.setPais(applicationManpower.getCountryConfig().getClaveManpower());
        if (Tools.comprobarConexion(Favoritos.this)) {
            Tools.showLoad(Favoritos.this, 1);
            // Clearing the list and resetting hasMoreData, pagina and color together makes the
            // next response count as page 1, which clears again and restarts the colour cycle.
            mlistaVacantes.clear();
            hasMoreData = true;
            pagina = 1;
            color = 1;
            GetDataTask();
        } else {
            Tools.ErrorConexionInternet(Favoritos.this);
        }
    }

    @Override
    public void onClickSocialNetwork(View view) {
        Utils.showSocialNetwork(Favoritos.this, view);
    }

    /**
     * Starts one FavoritosTask when none is running and more data is expected, adding the
     * placeholder itself only for page 1 because later pages get theirs from onLoadMore.
     */
    public String GetDataTask() {
        // This local variable hides the field of the same name; the task gets the registration
        // flag and favorites string as read at this moment.
        SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        boolean registrado = preferencias.getBoolean("registerApp", false);
        String localFavorites = preferencias.getString("localFavorites", "");
        if (favoritosTask == null) {
            // hasMoreData is set to false once a short or empty page arrives.
            if (hasMoreData) {
                boolean consulta = true;
                try {
                    // Unregistered users without local favorites have nothing to query
                    if (!registrado && localFavorites.equals("")) {
                        Tools.closeLoad();
                        consulta = false;
                    }

                    if (consulta) {
                        // Later pages already have a placeholder from onLoadMore, so adding one
                        // here would leave two.
                        if (pagina == 1) {
                            mlistaVacantes.add(null);
                            favoritosAdapter.notifyItemInserted(mlistaVacantes.size() - 1);
                            favoritosAdapter.notifyDataSetChanged();
                        }

                        // Any exception thrown here, such as a user id that does not parse, is
                        // only printed by the catch below and no task is started.
                        favoritosTask = new FavoritosTask(Integer.parseInt(usuarioBean.getIdUsuario()),
                                registrado, localFavorites);
                        favoritosTask.execute((Void) null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is always null; callers use it only for its side effects.
        return null;
    }

    /**
     * Can be called from the background thread, so the reset and the generic error alert are
     * posted to the UI thread.
     */
    public void CloseAllError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseFavoritosTask();
                    Tools.ErrorGenerar(Favoritos.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Resets fetch state after an error or cancellation: clears the task reference so GetDataTask
     * can run again and closes the loader.
     */
    public void CloseFavoritosTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When this runs on the UI thread, as from CloseAllError, runOnUiThread executes
                // the body at once rather than queueing it.
                favoritosTask = null;
                Tools.closeLoad();
                // Removes the last entry only when it is the loading placeholder, so a loaded
                // favorite is never dropped; the adapter may then ask for a page again.
                if (mlistaVacantes.size() > 0 && mlistaVacantes.get(mlistaVacantes.size() - 1) == null) {
                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                    favoritosAdapter.notifyItemRemoved(mlistaVacantes.size());
                    favoritosAdapter.notifyDataSetChanged();
                }
                // setLoaded is called here, as at the end of onPostExecute, whether or not a
                // placeholder was removed.
                favoritosAdapter.setLoaded();

                // The connection error is shown on top of any generic error when the failure came
                // from lost connectivity.
                if (!Tools.comprobarConexion(Favoritos.this)) {
                    Tools.ErrorConexionInternet(Favoritos.this);
                }
            }
        });
    }

        /***** DELETE ITEM *******/

    public void CloseAllDeleteError() {
        // Delete counterpart of CloseAllError, called from DeleteFavoritesTask's background
        // thread; posts the reset and the generic error to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseDeleteTask();
                    Tools.ErrorGenerar(Favoritos.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Clears the delete task reference so the next delete tap is accepted, and closes the loader.
     */
    public void CloseDeleteTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteFavoritesTask = null;
                Tools.closeLoad();
                if (!Tools.comprobarConexion(Favoritos.this)) {
                    Tools.ErrorConexionInternet(Favoritos.this);
                }
            }
        });
    }

    /**
     * Fetches one page of favorites off the main thread and, in onPostExecute, replaces the
     * placeholder with parsed rows and updates the paging fields.
     */
    private class FavoritosTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Raw response text; it stays empty when the request throws.
         */
        String html = "";

        int idUsuario = 0;
        boolean registrado = false;
        String localFavorites = "";
        /**
         * Only one of jsonObject and jsonArray is filled, chosen by registrado; both stay null
         * when the request or parse failed.
         */
        private JSONObject jsonObject = null;
        private JSONArray jsonArray = null;

        /**
         * Takes the user id, registration flag and favorites string as read by GetDataTask, so
         * this request does not read the preferences again.
         */
        FavoritosTask(int usuario, boolean isRegistrado, String favorites) {
            idUsuario = usuario;
            registrado = isRegistrado;
            localFavorites = favorites;
        }

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                if (registrado) {
                    // Registered users get the page numbered by pagina for their id; unregistered
                    // users send the stored favorites string and get every match at once.
                    html = httpEndpoints.getConsultasVacantesFavoritasJson(idUsuario, pagina);
                } else {
                    html = httpEndpoints.getConsultasVacantesFavoritasLocal(localFavorites);
                }

                // A null or empty reply is reported at once through CloseAllError; onPostExecute
                // still runs afterwards and finds no JSON to use.
                if (html != null && !html.equals("")) {
                    if (registrado) {
                        // A malformed reply throws while parsing and is reported by the catch
                        // below through CloseAllError.
                        jsonObject = new JSONObject(html);
                    } else {
                        jsonArray = new JSONArray(html);
                    }

                } else {
                    CloseAllError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CloseAllError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            // Clearing the reference first lets the next onLoadMore start a new page even if
            // parsing below fails.
            favoritosTask = null;
            Tools.closeLoad();
            try {
                if (registrado) {
                    if (jsonObject != null) {
                        if (jsonObject.has("total_registros")) {
                            int totalRegistros = jsonObject.getInt("total_registros");
                            // A zero total ends paging in the branch below and just drops the
                            // placeholder.
                            if (totalRegistros > 0) {
                                // Below 8 records the social bar is pushed down by the same 300 px
                                // used in onHideSN.
                                if (totalRegistros < 8) {
                                    ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(300);
                                }
                                if (jsonObject.has("vacantesLista")) {
                                    JSONArray vacantesLista = jsonObject.getJSONArray("vacantesLista");
                                    // Drops the trailing placeholder added by GetDataTask for page
                                    // 1 or by onLoadMore for later pages.
                                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                    favoritosAdapter.notifyItemRemoved(mlistaVacantes.size());
                                    // On page 1 any leftover rows are cleared as well, so a reload
                                    // does not append to the old list.
                                    if (pagina == 1) {
                                        mlistaVacantes.clear();
                                        favoritosAdapter.notifyDataSetChanged();
                                    }

                                    for (int i = 0; i < vacantesLista.length(); i++) {

                                        JSONObject objVacante = vacantesLista.getJSONObject(i);
                                        // Entries whose id is not positive, as returned by
                                        // Tools.returnInteger, are skipped and reveal the
                                        // favorites alert instead of a row.
                                        if (Tools.returnInteger(objVacante.getString("id_vacante")) > 0) {

                                            // Colours cycle per added row: with color at 3 a row
                                            // gets 3, color becomes 4, and the next row first
                                            // wraps it to 1.
                                            if (color > 3) {
                                                color = 1;
                                            }
                                            VacantesBean vacanteBean = new VacantesBean();
                                            vacanteBean.setIdVacante(Tools.returnInteger(objVacante.getString("id_vacante")));

                                            // Registered replies nest the vacancy fields under
                                            // detalleVacante; a missing key makes getString or
                                            // getJSONObject throw, which the outer catch reports.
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
                                            if (favorites_alert.getVisibility() == View.GONE) {
                                                favorites_alert.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    // Ten rows mean a full page, so another is requested: 23
                                    // favorites arrive as 10, 10 and 3, and the page of 3 ends
                                    // paging.
                                    if (vacantesLista.length() == 10) {
                                        hasMoreData = true;
                                        pagina = pagina + 1;
                                    } else {
                                        // pagina -1 together with hasMoreData false marks the list
                                        // as complete; cargarContenido resets both to start again
                                        // from page one.
                                        pagina = -1;
                                        hasMoreData = false;
                                    }

                                } else {
                                    // No vacantesLista key: paging stops and only the placeholder
                                    // is removed.
                                    pagina = -1;
                                    hasMoreData = false;
                                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                    favoritosAdapter.notifyItemRemoved(mlistaVacantes.size());
                                }
                            } else {
                                // total_registros is zero or negative: paging stops and only the
                                // placeholder is removed.
                                pagina = -1;
                                hasMoreData = false;
                                mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                favoritosAdapter.notifyItemRemoved(mlistaVacantes.size());
                            }
                        } else {
                            // No total_registros key: paging stops the same way.
                            pagina = -1;
                            hasMoreData = false;
                            mlistaVacantes.remove(mlistaVacantes.size() - 1);
                            favoritosAdapter.notifyItemRemoved(mlistaVacantes.size());
                        }
                        // Runs for every outcome with a parsed object, so the adapter redraws and
                        // its load-more state is cleared once per response.
                        favoritosAdapter.notifyDataSetChanged();
                        favoritosAdapter.setLoaded();

                    }
                } else {
                    // jsonArray stays null when the request failed, which CloseAllError has
                    // already reported.
                    if (jsonArray != null) {
                        // An empty array means no stored favorites matched; the else branch then
                        // only removes the placeholder and stops paging.
                        if (jsonArray.length() > 0) {
                            // As in the registered branch, a short result may not scroll, so the
                            // social bar is hidden here.
                            if (jsonArray.length() < 8) {
                                ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(300);
                            }
                            mlistaVacantes.remove(mlistaVacantes.size() - 1);
                            favoritosAdapter.notifyItemRemoved(mlistaVacantes.size());
                            // For unregistered users pagina is always 1 here, because it is only
                            // reset to 1 by cargarContenido and set to -1 after each response.
                            if (pagina == 1) {
                                mlistaVacantes.clear();
                                favoritosAdapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject objVacante = jsonArray.getJSONObject(i);
                                if (Tools.returnInteger(objVacante.getString("id_vacante")) > 0) {

                                    if (color > 3) {
                                        color = 1;
                                    }
                                    VacantesBean vacanteBean = new VacantesBean();
                                    vacanteBean.setIdVacante(Tools.returnInteger(objVacante.getString("id_vacante")));
                                    // Unlike the registered reply, these vacancy fields sit
                                    // directly on each array entry, with no detalleVacante
                                    // wrapper.
                                    vacanteBean.setTituloVacante(objVacante.getString("titulo_vacante"));
                                    vacanteBean.setDescripcionVacante(objVacante.getString("descripcion_vacante"));
                                    vacanteBean.setFechaCaducidad(objVacante.getString("fecha_caducidad"));
                                    vacanteBean.setNombreCliente(objVacante.getString("nombre_cliente"));
                                    vacanteBean.setIdEstatus(Tools.returnInteger(objVacante.getString("idEstatusVacante")));
                                    vacanteBean.setNumRequisicion(Tools.returnInteger(objVacante.getString("numRequisicion")));

                                    JSONObject objDomicilio = objVacante.getJSONObject("domicilio");
                                    vacanteBean.setCvePais(Tools.returnInteger(objDomicilio.getString("cve_pais")));
                                    vacanteBean.setDescripcionEntidadFederatriva(objDomicilio.getString("descripcion_entidad_federatriva"));
                                    vacanteBean.setDescripcionMunicipio(objDomicilio.getString("descripcion_municipio"));
                                    vacanteBean.setDescripcionPais(objDomicilio.getString("descripcion_pais"));
                                    vacanteBean.setIdEntidadFederativa(Tools.returnInteger(objDomicilio.getString("id_entidad_federativa")));
                                    vacanteBean.setIdMunicipio(Tools.returnInteger(objDomicilio.getString("id_municipio")));

                                    JSONObject objMoneda = objVacante.getJSONObject("moneda");
                                    vacanteBean.setCveMoneda(Tools.returnInteger(objMoneda.getString("cve_moneda")));
                                    vacanteBean.setDescripcionMoneda(objMoneda.getString("descripcion_moneda"));
                                    vacanteBean.setMonedaSimbolo(objMoneda.getString("simbolo_moneda"));

                                    JSONObject objSueldo = objVacante.getJSONObject("sueldo");
                                    vacanteBean.setIdSueldo(Tools.returnInteger(objSueldo.getString("id_sueldo")));
                                    vacanteBean.setMostrarSalario(Tools.returnBoolean(objSueldo.getString("mostrarSalario")));
                                    vacanteBean.setSueldoDesde(Tools.returnDouble(objSueldo.getString("sueldo_desde")));
                                    vacanteBean.setSueldoHasta(Tools.returnDouble(objSueldo.getString("sueldo_hasta")));

                                    vacanteBean.setColor(color);
                                    color++;
                                    mlistaVacantes.add(vacanteBean);
                                } else {
                                    if (favorites_alert.getVisibility() == View.GONE) {
                                        favorites_alert.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // The local query returns every match in one reply, so paging stops
                            // whatever the count.
                            pagina = -1;
                            hasMoreData = false;

                        } else {
                            pagina = -1;
                            hasMoreData = false;
                            mlistaVacantes.remove(mlistaVacantes.size() - 1);
                            favoritosAdapter.notifyItemRemoved(mlistaVacantes.size());
                        }
                        favoritosAdapter.notifyDataSetChanged();
                        favoritosAdapter.setLoaded();

                    }
                }
            } catch (Exception e) {
                // A parse error can come after some rows were already added; those rows stay, and
                // CloseFavoritosTask removes the placeholder only if it is still last.
                e.printStackTrace();
                Tools.ErrorGenerar(Favoritos.this);
                CloseFavoritosTask();
            }
        }

        /**
         * On cancellation onPostExecute does not run, so the same reset is done here.
         */
        @Override
        protected void onCancelled() {
            CloseFavoritosTask();
        }
    }

    /**
     * Sends one server delete for a registered user and shows the outcome; the row is removed only
     * through the success dialog.
     */
    private class DeleteFavoritesTask extends AsyncTask<Void, Void, String[]> {

        String html = "";
        int idVacante = 0;
        int idUsuario = 0;
        int position = 0;
        SwipeLayout item_swipe = null;
        /**
         * Parsed reply; it stays null when the request failed or returned nothing.
         */
        private Document doc;

        /**
         * position and item_swipe are captured at tap time and used later to remove that exact
         * row.
         */
        DeleteFavoritesTask(int vacante, int usuario, int position, SwipeLayout item_swipe) {
            this.doc = null;
            idVacante = vacante;
            idUsuario = usuario;
            this.position = position;
            this.item_swipe = item_swipe;

        }

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // Jsoup.parse tolerates malformed markup, so a non-empty reply always yields a
                // document; only the request itself can throw here.
                html = httpEndpoints.getEliminarVacanteFavoritos(idVacante, idUsuario);
                if (html != null && !html.equals("")) {
                    this.doc = Jsoup.parse(html);
                } else {
                    // A null or empty reply is reported at once; onPostExecute then finds doc null
                    // and shows nothing more.
                    CloseAllDeleteError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CloseAllDeleteError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            // Clearing the reference first lets the next delete tap start a new request even if
            // handling below throws.
            deleteFavoritesTask = null;
            Tools.closeLoad();

            try {
                // doc stays null only when the request failed, which CloseAllDeleteError has reported.
                if (this.doc != null) {
                    // The outcome is read from the first eliminarVacantesFavoritas element and its
                    // codigo and estatus children.
                    Elements elementRespuesta = this.doc.select("eliminarVacantesFavoritas");
                    if (elementRespuesta.size() > 0) {
                        String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
                        String estatus = elementRespuesta.get(0).getElementsByTag("estatus").text();

                        // Success requires codigo equal to OK after trimming and estatus exactly
                        // true; any other pair shows the server's mensaje instead.
                        if (codigo.trim().equals("OK") && estatus.equals("true")) {
                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }
                            dialogGeneral = Tools.alertOne(Favoritos.this, getString(R.string.favorites_alert_success),
                                    getString(R.string.favorites_alert_btn), 1);
                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogGeneral != null) {
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }
                                    Tools.closeAlert();

                                    // Removal waits for this tap, so dismissing the dialog any
                                    // other way leaves the row in place.
                                    favoritosAdapter.removeItem(position, item_swipe);
                                    favoritosAdapter.notifyItemRangeChanged(0, favoritosAdapter.getItemCount());

                                }
                            });
                            dialogGeneral.show();
                        } else {
                            // On failure the server's own mensaje is shown, and the list is not
                            // changed.
                            String mensaje = elementRespuesta.get(0).getElementsByTag("mensaje").text();

                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }
                            dialogGeneral = Tools.alertOne(Favoritos.this, mensaje,
                                    getString(R.string.favorites_alert_btn), 1);

                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (dialogGeneral != null) {
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }
                                    Tools.closeAlert();
                                }
                            });
                            dialogGeneral.show();
                        }
                    } else {
                        // A reply without the expected element gets the generic delete error text.
                        if (dialogGeneral != null) {
                            dialogGeneral.dismiss();
                            dialogGeneral = null;
                        }
                        dialogGeneral = Tools.alertOne(Favoritos.this, getString(R.string.favorites_alert_error),
                                getString(R.string.favorites_alert_btn), 1);

                        Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                        btn_uno.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialogGeneral != null) {
                                    dialogGeneral.dismiss();
                                    dialogGeneral = null;
                                }
                                Tools.closeAlert();
                            }
                        });
                        dialogGeneral.show();
                    }

                }
            } catch (Exception e) {
                // A failure while building a dialog shows the generic error and resets the delete
                // state.
                e.printStackTrace();
                Tools.ErrorGenerar(Favoritos.this);
                CloseDeleteTask();
            }

        }

        /**
         * On cancellation onPostExecute does not run, so the delete reference and loader are reset
         * here.
         */
        @Override
        protected void onCancelled() {
            CloseDeleteTask();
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
        // Back first closes an open navigation drawer; only with the drawer closed does it leave
        // the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
