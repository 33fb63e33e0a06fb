/*
 * Shows the paged results of a vacancy search and lets the user save a vacancy as a favourite. The
 * search text and five filter beans arrive as intent extras. ResultadoBusquedaTask sends them with
 * the current page number to the search service, parses the markup reply with Jsoup and appends
 * VacantesBean rows to mlistaVacantes, the list that backs the HomeAdapter. A null entry at the
 * end of that list is the loading row: it is added before a request and removed when the request
 * ends, while pagina and hasMoreData decide whether the adapter's load-more callback may start
 * another request. Favourites go through AddFavoritesTask for a registered user whose origin
 * country matches the configured one, and into local storage for an unregistered user; every
 * outcome is shown in the one dialog held in dialogGeneral.
 */
package com.tormeria.appcandidatos;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.adapter.HomeAdapter;
import com.tormeria.bean.ComboAreaBean;
import com.tormeria.bean.ComboDiaBean;
import com.tormeria.bean.ComboHorarioBean;
import com.tormeria.bean.ComboSalarioBean;
import com.tormeria.bean.ComboUbicacionBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.HideShowScrollListenerSN;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import static com.tormeria.manpowerlib.Tools.ErrorConexionInternet;
import static com.tormeria.manpowerlib.Tools.ErrorGenerar;
import static com.tormeria.manpowerlib.Tools.alertOne;
import static com.tormeria.manpowerlib.Tools.closeAlert;
import static com.tormeria.manpowerlib.Tools.closeLoad;
import static com.tormeria.manpowerlib.Tools.comprobarConexion;
import static com.tormeria.manpowerlib.Tools.showDlgToastShort;
import static com.tormeria.manpowerlib.Tools.showLoad;
import static com.tormeria.util.Utils.showSocialNetwork;

public class ResultadoBusqueda extends AppCompatActivity {
    /**
     * Built in onCreate from the stored token, user, password, business line and URL; both the
     * search and the add-favourite requests go through it.
     */
    private EndPoints httpEndpoints;
    private Toolbar toolbar;
    private TextView mTitle;
    private LinearLayout ll_social_network;

    private RecyclerView vacantes_recyclerview;
    private HomeAdapter resultadoAdapter;
    /**
     * The same list object is handed to the HomeAdapter constructor, so every add, remove or clear
     * here must be followed by a notify call on the adapter. At most one trailing null is meant to
     * be present, and it stands for the loading row.
     */
    private List<VacantesBean> mlistaVacantes = new ArrayList<VacantesBean>();

    /**
     * Non-null while a search request is in flight; GetDataTask starts no new request until it is
     * reset to null by onPostExecute or CloseResultadoBusquedaTask.
     */
    private ResultadoBusquedaTask resultadosBusquedaTask = null;
    /**
     * Row colour index. It cycles 1, 2, 3 and is kept across pages, so the first row of page 2
     * continues the cycle from the last row of page 1.
     */
    int color = 1;
    /**
     * Page number sent to the service, starting at 1. It is set to -1 once a short, empty or
     * failed page arrives, and from then on it is never sent.
     */
    private int pagina = 1;
    /**
     * False once the last page has arrived; both onLoadMore and GetDataTask then do nothing.
     */
    private boolean hasMoreData = true;

    private String searchJob = "";
    /**
     * Each filter is read from the extras and stays null if its extra is absent. doInBackground
     * calls a getter on all five, so one missing filter ends the request in CloseAllError.
     */
    private ComboAreaBean comboAreaSelected = null;
    private ComboSalarioBean comboSalarioSelected = null;
    private ComboDiaBean comboDiaSelected = null;
    private ComboHorarioBean comboHorarioSelected = null;
    private ComboUbicacionBean comboUbicacionSelected = null;

    ApplicationManpower applicationManpower = null;
    private UsuarioBean usuarioBean = null;

    /**
     * Holds at most one dialog. Every new alert first dismisses the one held here, and each
     * alert's button dismisses it and sets the field back to null.
     */
    private Dialog dialogGeneral = null;
    /**
     * Non-null while a favourite request is in flight; a second tap on a favourite during that
     * time is ignored.
     */
    private AddFavoritesTask addFavoritesTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultados_busqueda);
        // The last argument is the same preferences name that the favourite handler reads
        // registerApp and countryOrigin from.
        httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");

        //Google Analitycs
        applicationManpower = (ApplicationManpower) getApplicationContext();
        applicationManpower.setActivity(this);
        // A failure to report the screen view is only logged, and the screen goes on opening.
        try {
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Resultado~Busqueda");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        usuarioBean = applicationManpower.getDataUsuario();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchJob = extras.getString("buscadorGeneral", "");
            comboAreaSelected = (ComboAreaBean) extras.getSerializable("areaInteres");
            comboSalarioSelected = (ComboSalarioBean) extras.getSerializable("salario");
            comboDiaSelected = (ComboDiaBean) extras.getSerializable("diasLaborar");
            comboHorarioSelected = (ComboHorarioBean) extras.getSerializable("horario");
            comboUbicacionSelected = (ComboUbicacionBean) extras.getSerializable("ubicacion");
        } else onBackPressed();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText(getString(R.string.results_tt_bar));
        mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_buscar_w, 0, 0, 0);
        mTitle.setCompoundDrawablePadding(10);
        // The title is shown in the toolbar's own TextView with a search icon, so the action bar's
        // built-in title is hidden and only the up arrow is kept.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ll_social_network = (LinearLayout) findViewById(R.id.ll_social_network);

        vacantes_recyclerview = (RecyclerView) findViewById(R.id.list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vacantes_recyclerview.setLayoutManager(layoutManager);

        resultadoAdapter = new HomeAdapter(this, vacantes_recyclerview, mlistaVacantes, "MX");
        vacantes_recyclerview.setAdapter(resultadoAdapter);
        // Single mode of the swipe library lets only one row be swiped open at a time.
        resultadoAdapter.setMode(Attributes.Mode.Single);
        resultadoAdapter.setOnLoadMoreListener(new HomeAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a connection the error is shown and no loading row is added.
                if (comprobarConexion(ResultadoBusqueda.this)) {
                    if (hasMoreData) {
                        // Loading row for the pages after the first; GetDataTask adds one itself
                        // only when pagina is 1. The request is then started 500 ms later.
                        mlistaVacantes.add(null);
                        resultadoAdapter.notifyItemInserted(mlistaVacantes.size() - 1);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GetDataTask();
                            }
                        }, 500);
                    }
                } else ErrorConexionInternet(ResultadoBusqueda.this);

            }
        });

        resultadoAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View contenedor, final VacantesBean dataBean, int position) {
                // Only the favourite button of a row is handled; clicks on any other view id do
                // nothing.
                switch (view.getId()) {
                    case R.id.item_favorites:
                        if (dataBean != null) {
                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                            // An unregistered user, the default when the key is missing, takes the
                            // local-storage path further down instead of the server request.
                            boolean usuarioRegistrado = preferencias.getBoolean("registerApp", false);
                            if (usuarioRegistrado) {
                                try {
                                    String countryOrigin = preferencias.getString("countryOrigin", "");
                                    PaisBean pais = applicationManpower.getCountryConfig();
                                    String countryConfig = pais.getClaveManpower();

                                    // The favourite request is sent only when the country stored
                                    // at registration equals the configured country's key;
                                    // otherwise the country alert is shown. A null country config
                                    // throws, and the catch below reports the general error.
                                    if (countryOrigin.equals(countryConfig)) {
                                        if (comprobarConexion(ResultadoBusqueda.this)) {
                                            // The loader is shown here and is closed by
                                            // AddFavoritesTask.onPostExecute or
                                            // CloseAddFavoritesTask.
                                            if (addFavoritesTask == null) {
                                                showLoad(ResultadoBusqueda.this, 1);
                                                // usuarioBean comes from the application object, and
                                                // its id is parsed as an int. A null bean or an id
                                                // that is not a number throws, and the catch below
                                                // closes the loader and shows the general error toast.
                                                addFavoritesTask = new AddFavoritesTask(dataBean.getIdVacante(), Integer.parseInt(usuarioBean.getIdUsuario()));
                                                addFavoritesTask.execute((Void) null);
                                            }
                                        } else ErrorConexionInternet(ResultadoBusqueda.this);
                                    } else {
                                        // Dismiss any earlier dialog before the country alert
                                        // replaces it.
                                        if (dialogGeneral != null) {
                                            dialogGeneral.dismiss();
                                            dialogGeneral = null;
                                        }

                                        dialogGeneral = alertOne(ResultadoBusqueda.this, getString(R.string.detail_alert_favorites_pais), getString(R.string.detail_alert_postulatio_btn), 1);

                                        Button btnOk = (Button) dialogGeneral.findViewById(R.id.btn_one);
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (dialogGeneral != null) {
                                                    dialogGeneral.dismiss();
                                                    dialogGeneral = null;
                                                }

                                                closeAlert();
                                            }
                                        });

                                        dialogGeneral.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    closeLoad();
                                    showDlgToastShort(ResultadoBusqueda.this, getString(R.string.error_general));
                                }
                            } else {
                                // The vacancy id is stored locally at once on this thread, and its
                                // result is kept in success. The loader then stays up for 700 ms
                                // before the success or failure dialog appears.
                                showLoad(ResultadoBusqueda.this, 1);

                                final boolean success = Tools.addFavoritesLocal(ResultadoBusqueda.this, dataBean.getIdVacante() + "", "dataPfsManpowerApp");

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        closeLoad();
                                        if (success) {
                                            if (dialogGeneral != null) {
                                                dialogGeneral.dismiss();
                                                dialogGeneral = null;
                                            }

                                            dialogGeneral = alertOne(ResultadoBusqueda.this, getString(R.string.home_alert_success), getString(R.string.home_alert_btn), 1);
                                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (dialogGeneral != null) {
                                                        dialogGeneral.dismiss();
                                                        dialogGeneral = null;
                                                    }

                                                    closeAlert();
                                                }
                                            });
                                            dialogGeneral.show();
                                        } else {
                                            if (dialogGeneral != null) {
                                                dialogGeneral.dismiss();
                                                dialogGeneral = null;
                                            }

                                            // Same dialog as the success branch, but with the
                                            // message for a vacancy that could not be saved
                                            // locally.
                                            dialogGeneral = alertOne(ResultadoBusqueda.this, getString(R.string.home_alert_not_local_success), getString(R.string.home_alert_btn), 1);
                                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (dialogGeneral != null) {
                                                        dialogGeneral.dismiss();
                                                        dialogGeneral = null;
                                                    }

                                                    closeAlert();
                                                }
                                            });
                                            dialogGeneral.show();
                                        }
                                    }
                                }, 700);
                            }
                        }
                        break;

                }
            }
        });

        // Slides the social network bar back to translation 0 when shown, and 300 px down when
        // hidden, both over 200 ms.
        vacantes_recyclerview.addOnScrollListener(new HideShowScrollListenerSN(this) {
            @Override
            public void onShowSN() {
                ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(0);
            }

            @Override
            public void onHideSN() {
                ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(300);
            }
        });


        // First request: the loader is shown here and closed by onPostExecute, CloseAllError or
        // CloseResultadoBusquedaTask. With no connection the error is shown and the screen goes
        // back.
        if (comprobarConexion(ResultadoBusqueda.this)) {
            showLoad(ResultadoBusqueda.this, 1);
            GetDataTask();
        } else {
            ErrorConexionInternet(ResultadoBusqueda.this);
            onBackPressed();
        }
    }

    public void onClickSocialNetwork(View v) {
        showSocialNetwork(this, v);
    }

    /**
     * Starts one page request, but only when no request is in flight and the last page was full
     * (hasMoreData true). On the first page it appends a null placeholder row, which the adapter
     * shows as a loading row; every later completion path removes the last list item and assumes
     * that placeholder is still there.
     */
    public String GetDataTask() {
        if ((resultadosBusquedaTask == null) && (hasMoreData)) {
            try {
                // Solo la primera vez de la paginacion
                if (pagina == 1) {
                    mlistaVacantes.add(null);
                    resultadoAdapter.notifyItemInserted(mlistaVacantes.size() - 1);
                    resultadoAdapter.notifyDataSetChanged();
                }

                resultadosBusquedaTask = new ResultadoBusquedaTask();
                resultadosBusquedaTask.execute((Void) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * May be called from the worker thread; it posts to the UI thread, where the task is reset,
     * the loading row is removed and the general error is shown.
     */
    public void CloseAllError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseResultadoBusquedaTask();
                    Tools.ErrorGenerar(ResultadoBusqueda.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the task and hides the loader on the UI thread, then drops the last list item when
     * it is the loading placeholder, so a loaded vacancy is never lost; the adapter may then ask
     * for a page again.
     */
    public void CloseResultadoBusquedaTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultadosBusquedaTask = null;
                closeLoad();
                if (mlistaVacantes.size() > 0 && mlistaVacantes.get(mlistaVacantes.size() - 1) == null) {
                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                    resultadoAdapter.notifyItemRemoved(mlistaVacantes.size());
                    resultadoAdapter.notifyDataSetChanged();
                }
                resultadoAdapter.setLoaded();

                // After the reset the connection is checked again, so a request that failed for
                // lack of network also shows the connection error.
                if (!comprobarConexion(ResultadoBusqueda.this))
                    ErrorConexionInternet(ResultadoBusqueda.this);
            }
        });
    }

    /**
     * One page request. doInBackground only fetches and parses the reply into doc; onPostExecute
     * reads doc on the UI thread and updates the list, the subtitle and the paging state.
     */
    private class ResultadoBusquedaTask extends AsyncTask<Void, Void, String[]> {
        private Document doc = null;
        String html = "";

        ResultadoBusquedaTask() {

        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Arguments in order: search text, area, working days, an empty string, schedule,
                // an empty string, salary, an empty string, state, the page number and the
                // localized text for all.
                html = httpEndpoints.getBusquedaVacantesService(searchJob,
                        comboAreaSelected.getDescripcionAreaInteres(),
                        comboDiaSelected.getDescripcionDiaLaboral(),
                        "",
                        comboHorarioSelected.getDescripcionHorario(),
                        "",
                        comboSalarioSelected.getDescripcionSalario(),
                        "",
                        comboUbicacionSelected.getDescripcionEstado(),
                        pagina,
                        getString(R.string.search_todos));

                // An empty or null body leaves doc null. CloseAllError is then called from the
                // worker thread; it posts to the UI thread, where the placeholder is removed and
                // the error is shown once.
                if (html != null && !html.equals(""))
                    doc = Jsoup.parse(html);
                else CloseAllError();
            } catch (Exception e) {
                e.printStackTrace();
                CloseAllError();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The task is reset before parsing, so a new request can be started even if parsing
            // throws.
            resultadosBusquedaTask = null;
            closeLoad();

            try {
                if (doc != null) {
                    Elements elementRespuesta = doc.select("busquedaVacantesResponse");
                    if (elementRespuesta.size() > 0) {
                        // codigo and totalVacantes are parsed as int below; a non-numeric value
                        // throws and ends in the catch at the bottom.
                        String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
                        String estatus = elementRespuesta.get(0).getElementsByTag("estatus").text();
                        String totalVacantes = elementRespuesta.get(0).getElementsByTag("totalVacantes").text();

                        // The reply counts as valid only when codigo is 200 and estatus is exactly
                        // the text true.
                        if (Integer.parseInt(codigo) == 200 && estatus.equals("true")) {
                            if (Integer.parseInt(totalVacantes) > 0) {
                                // With one to three results in total, the social network bar is
                                // slid down by the same 300 px that onHideSN uses.
                                if (Integer.parseInt(totalVacantes) < 4) {
                                    ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(300);
                                }

                                TextView subtt = (TextView) findViewById(R.id.results_subtt);
                                // The subtitle shows the total reported by the service, not the
                                // number of rows loaded so far.
                                subtt.setText(getString(R.string.results_subtt_total, totalVacantes));

                                // Vacantes de la respuesta
                                Elements elementVacantes = doc.select("vacantes");
                                if (elementVacantes.size() > 0) {
                                    // The loading row is removed before the new rows are appended,
                                    // so the rows of each page follow those of the page before.
                                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                    resultadoAdapter.notifyItemRemoved(mlistaVacantes.size());

                                    // On the first page the list is cleared as well, so only rows
                                    // from this reply remain.
                                    if (pagina == 1) {
                                        mlistaVacantes.clear();
                                        resultadoAdapter.notifyDataSetChanged();
                                    }

                                    for (int i = 0; i < elementVacantes.size(); i++) {
                                        // The colour is reset before it is used. Starting from 1,
                                        // six rows get 1, 2, 3, 1, 2, 3, and color ends at 4, so
                                        // the next page starts again at 1.
                                        if (color > 3) color = 1;

                                        VacantesBean vacanteBean = new VacantesBean();
                                        vacanteBean.setDescripcionVacante(elementVacantes.get(i).getElementsByTag("descripcionVacante").text());
                                        vacanteBean.setNombreCliente(elementVacantes.get(i).getElementsByTag("empresaSolicita").text());
                                        vacanteBean.setIdVacante(Tools.returnInteger(elementVacantes.get(i).getElementsByTag("idVacante").text()));
                                        vacanteBean.setTituloVacante(elementVacantes.get(i).getElementsByTag("nombreVacante").text());
                                        vacanteBean.setNumRequisicion(Tools.returnInteger(elementVacantes.get(i).getElementsByTag("numeroRequisicion").text()));
                                        vacanteBean.setSueldoVacante(elementVacantes.get(i).getElementsByTag("sueldoVacante").text());
                                        vacanteBean.setDescripcionEntidadFederatriva(elementVacantes.get(i).getElementsByTag("ubicacionVacante").text());
                                        vacanteBean.setMostrarSalario(true);
                                        vacanteBean.setDescripcionMoneda(elementVacantes.get(i).getElementsByTag("monedaClave").text());
                                        vacanteBean.setMonedaSimbolo(elementVacantes.get(i).getElementsByTag("monedaSimbolo").text());
                                        vacanteBean.setColor(color);

                                        color++;

                                        mlistaVacantes.add(vacanteBean);
                                    }

                                    // The page size is taken to be 10. A full page of 10 moves
                                    // pagina forward and keeps paging on. Any shorter page sets
                                    // pagina to -1 and hasMoreData to false, so onLoadMore and
                                    // GetDataTask start no more requests. For example, 23 results
                                    // load as pages 1, 2 and 3 (10, 10 and 3 rows), and paging
                                    // stops after the third.
                                    if (elementVacantes.size() == 10) {
                                        hasMoreData = true;
                                        pagina = pagina + 1;
                                    } else {
                                        pagina = -1;
                                        hasMoreData = false;
                                    }
                                } else {
                                    // The service reported a total above zero but sent no rows:
                                    // paging stops and the loading row is removed.
                                    pagina = -1;
                                    hasMoreData = false;

                                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                    resultadoAdapter.notifyItemRemoved(mlistaVacantes.size());
                                }
                            } else {
                                // Zero results: on the first page the subtitle shows 0, paging
                                // stops, and the list is emptied, which also drops the loading
                                // row.
                                if (pagina == 1) {
                                    TextView subtt = (TextView) findViewById(R.id.results_subtt);
                                    subtt.setText(getString(R.string.results_subtt_total, "0"));
                                }
                                pagina = -1;
                                hasMoreData = false;
                                mlistaVacantes.clear();
                                resultadoAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Error code or false status: paging stops and the last item, the
                            // loading row, is removed; rows loaded earlier stay.
                            pagina = -1;
                            hasMoreData = false;
                            mlistaVacantes.remove(mlistaVacantes.size() - 1);
                            resultadoAdapter.notifyItemRemoved(mlistaVacantes.size());
                        }
                    } else {
                        // No response element in the reply: handled the same way as an error code.
                        pagina = -1;
                        hasMoreData = false;
                        mlistaVacantes.remove(mlistaVacantes.size() - 1);
                        resultadoAdapter.notifyItemRemoved(mlistaVacantes.size());
                    }

                    // Runs after each of the branches above, once the list has its final content
                    // for this page.
                    resultadoAdapter.notifyDataSetChanged();
                    resultadoAdapter.setLoaded();
                }
                // Otherwise the request failed, and CloseAllError has reported it.
            } catch (Exception e) {
                // The catch shows the general error and then resets through
                // CloseResultadoBusquedaTask, which removes the last item only when it is still
                // the loading row.
                e.printStackTrace();
                ErrorGenerar(ResultadoBusqueda.this);
                CloseResultadoBusquedaTask();
            }
        }

        /**
         * On cancel the same reset runs, so the loader closes and the loading row is removed.
         */
        @Override
        protected void onCancelled() {
            CloseResultadoBusquedaTask();
        }
    }

    //addFavoritesTask
    private class AddFavoritesTask extends AsyncTask<Void, Void, String[]> {
        private Document doc = null;
        String html = "";
        int idVacante = 0;
        int idUsuario = 0;

        AddFavoritesTask(int vacante, int usuario) {
            idVacante = vacante;
            idUsuario = usuario;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // An empty or null reply, or a thrown exception, leaves doc null and posts
                // CloseAllAddFavoritesError, which resets the task and shows the general error.
                html = httpEndpoints.getAgregaVacanteFavoritos(idVacante, idUsuario);
                if (html != null && !html.equals(""))
                    doc = Jsoup.parse(html);
                else CloseAllAddFavoritesError();
            } catch (Exception e) {
                e.printStackTrace();
                CloseAllAddFavoritesError();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The task is cleared and the loader closed first, so the user can tap a favourite
            // again whatever the reply holds.
            addFavoritesTask = null;
            closeLoad();

            try {
                // doc stays null only when the request failed, which CloseAllAddFavoritesError has
                // reported.
                if (doc != null) {
                    Elements elementRespuesta = doc.select("agregarVacantesfavoritas");
                    if (elementRespuesta.size() > 0) {
                        String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
                        String estatus = elementRespuesta.get(0).getElementsByTag("estatus").text();

                        // Success needs codigo equal to OK after trimming spaces and estatus
                        // exactly true; any other pair shows the service's own message.
                        if (codigo.trim().equals("OK") && estatus.equals("true")) {
                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }

                            dialogGeneral = alertOne(ResultadoBusqueda.this, getString(R.string.home_alert_success), getString(R.string.home_alert_btn), 1);
                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogGeneral != null) {
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }

                                    closeAlert();
                                }
                            });
                            dialogGeneral.show();
                        } else {
                            // The mensaje text from the reply is shown as it is; an empty tag
                            // gives an empty message.
                            String mensaje = elementRespuesta.get(0).getElementsByTag("mensaje").text();

                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }

                            dialogGeneral = alertOne(ResultadoBusqueda.this, mensaje, getString(R.string.home_alert_btn), 1);
                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogGeneral != null) {
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }

                                    closeAlert();
                                }
                            });
                            dialogGeneral.show();
                        }
                    } else {
                        // No response element: a generic error dialog is shown instead of a
                        // service message.
                        if (dialogGeneral != null) {
                            dialogGeneral.dismiss();
                            dialogGeneral = null;
                        }

                        dialogGeneral = alertOne(ResultadoBusqueda.this, getString(R.string.home_alert_error), getString(R.string.home_alert_btn), 1);
                        Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                        btn_uno.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialogGeneral != null) {
                                    dialogGeneral.dismiss();
                                    dialogGeneral = null;
                                }

                                closeAlert();
                            }
                        });
                        dialogGeneral.show();
                    }

                }
            } catch (Exception e) {
                // A parsing or dialog failure shows the general error and resets through
                // CloseAddFavoritesTask.
                e.printStackTrace();
                ErrorGenerar(ResultadoBusqueda.this);
                CloseAddFavoritesTask();
            }
        }

        @Override
        protected void onCancelled() {
            CloseAddFavoritesTask();
        }
    }

    /**
     * May be called from the worker thread; it posts the reset and the general error to the UI
     * thread.
     */
    public void CloseAllAddFavoritesError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseAddFavoritesTask();
                    Tools.ErrorGenerar(ResultadoBusqueda.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the favourite task and closes the loader on the UI thread, then shows the connection
     * error if the network is gone.
     */
    public void CloseAddFavoritesTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFavoritesTask = null;
                closeLoad();

                if (!comprobarConexion(ResultadoBusqueda.this))
                    ErrorConexionInternet(ResultadoBusqueda.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Flecha Toolbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resp = false;
        // The toolbar's up arrow behaves like the back button; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                resp = true;
                break;
            default:
                resp = super.onOptionsItemSelected(item);
                break;
        }
        return resp;
    }

    // Cerrar el activity
    @Override
    public void onBackPressed() {
        // The keyboard is closed through mTitle before leaving, and the custom exit animation is
        // set after super.onBackPressed.
        Tools.CerrarTeclado(mTitle, ResultadoBusqueda.this);

        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
