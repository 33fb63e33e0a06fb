/*
 * Shows a paged list of job vacancies fetched from a web service and parsed with Jsoup, with a
 * text search, pull-to-refresh and an add-to-favorites action on each item. Loading goes through
 * onRefresh and GetDataTask, which start HomeTask for featured vacancies when the search field is
 * empty and SearchTask otherwise. Each task parses its response in onPostExecute and appends beans
 * to mlistaVacantes, the list HomeAdapter displays, and it advances pagina while pages return
 * exactly 10 entries. The homeTask and searchTask fields act as a guard, so only one load runs at
 * a time, and they must be reset to null before another can start. When the configured country id
 * is 38, no list is loaded and a template panel with an image that changes every 4000 ms is shown
 * instead.
 */
package com.tormeria.appcandidatos;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.adapter.HomeAdapter;
import com.tormeria.bean.PaisBean;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.HideShowScrollListener;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Implements the refresh listener so that the pull gesture on swipeContainer calls onRefresh, the
 * same entry point used by the search action and cargarContenido.
 */
public class Home extends ActivityManpower implements SwipeRefreshLayout.OnRefreshListener {


    private ImageView home_img_face;
    private TextView home_titulo;
    /*----------------Interface---------------- */
    private FrameLayout fm_template;
    /**
     * fm_buscador holds the searchable vacancy list and fm_template holds the rotating-image
     * panel; the code makes exactly one of them visible, chosen by whether the country id is 38.
     */
    private FrameLayout fm_buscador;
    private EditText home_search;
    /**
     * ll_home_search is the header laid over the list and is moved with translationY as the list
     * scrolls; ll_social_network slides 300 px down to hide and back to 0 to show.
     */
    private LinearLayout ll_home_search, ll_social_network;
    private RecyclerView vacantes_recyclerview;
    private HomeAdapter homeAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The list that the adapter renders. A null element at its end stands for the loading row, and
     * the tasks remove that last element before adding a new page. Changes here are followed by
     * adapter notify calls.
     */
    private List<VacantesBean> mlistaVacantes = new ArrayList<>();
    private EndPoints httpEndpoints;
    /**
     * Measured header heights. They stay 0 until the post Runnable set up in onCreate or
     * cambioLayout runs after layout.
     */
    private int ll_HomeSearchHeight = 0;
    /**
     * Height of the search bar alone. It is the distance the header moves up when hidden and the
     * start offset of the refresh spinner.
     */
    private int ll_SearchHeight = 0;
    /**
     * Kept so that onScrollListener can remove the previous listener before it adds a new one.
     */
    private HideShowScrollListener searchScrollListener = null;
    /*----------------Consulta http ---------------- */
    private HomeTask homeTask = null;
    /**
     * homeTask and searchTask are non-null only while a list request is running. GetDataTask and
     * onRefresh refuse to start a load unless both are null.
     */
    private SearchTask searchTask = null;
    /**
     * Non-null while a favorite request is running; taps on the favorite icon during that time are
     * ignored.
     */
    private AddFavoritesTask addFavoritesTask = null;
    /*----------------Valores ---------------- */

    int color = 1;
    /**
     * One-based page number sent with the next request. It is set to -1 once a short or empty page
     * shows there is nothing more.
     */
    private int pagina = 1;
    /**
     * Set to false together with pagina = -1. Once false, onLoadMore and GetDataTask do nothing
     * until onRefresh sets it back to true.
     */
    private boolean hasMoreData = true;
    private UsuarioBean usuarioBean = null;
    /**
     * The one alert currently referenced. Each place that shows an alert dismisses and clears the
     * old one first, and each alert button dismisses it and sets the field back to null.
     */
    private Dialog dialogGeneral = null;
    /**
     * handler and runnable drive the image rotation; runnable is replaced each time
     * startAnimationFace runs.
     */
    Handler handler = new Handler();
    Runnable runnable = null;

    /**
     * Images shown in turn by startAnimationFace, one every 4000 ms.
     */
    int[] imageArray = {R.drawable.face_uno, R.drawable.face_dos, R.drawable.face_tres, R.drawable.face_cuatro};

    /**
     * The endpoint client is built before anything that can start a task, because every task reads
     * httpEndpoints. Setup then continues with the views, the list, the listeners and finally the
     * country-dependent first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is given the preference file name "dataPfsManpowerApp", the same name read
        // below for the registerApp and countryOrigin flags.
        setContentView(R.layout.home);

        /*----------------Conexion Http---------------- */
        httpEndpoints = new EndPoints(
                Home.this,
                Utils.getToken(Home.this),
                Utils.getUser(Home.this),
                Utils.getPassword(Home.this),
                Utils.getBusinessLine(Home.this),
                Utils.getUrl(Home.this),
                "dataPfsManpowerApp");


        /*================Diseño==================*/

        initView("");
        getRegister();
        // Read once here. AddFavoritesTask takes its numeric user id from this bean.
        usuarioBean = applicationManpower.getDataUsuario();

        /*Google Analytics*/
        try {
            // Kept inside try so that a failure in analytics only prints a stack trace and does
            // not stop the screen setup.
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Home");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        home_img_face = (ImageView) findViewById(R.id.home_img_face);
        fm_buscador = (FrameLayout) findViewById(R.id.fm_buscador);
        fm_template = (FrameLayout) findViewById(R.id.fm_template);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // A pull on the list calls onRefresh, which reloads from page 1 when no request is
        // running.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.azul, R.color.verde, R.color.naranja, R.color.azul_item);


        home_titulo = (TextView) findViewById(R.id.home_titulo);

        home_search = (EditText) findViewById(R.id.home_search);

        // onRefresh makes the search field unfocusable. Touching it makes it focusable again so
        // that the user can type, and returning false lets the EditText handle the touch as usual.
        home_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        // Only the IME search action is handled and reported as consumed; every other action
        // returns false.
        home_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // With no connection, only the connection error is shown and no request is
                    // made.
                    if (Tools.comprobarConexion(Home.this)) {
                        Tools.CerrarTeclado(home_search, Home.this);
                        // An empty query returns to the featured list titled with home_titulo. A
                        // non-empty one shows the search title with "0" until SearchTask writes
                        // the real total.
                        if (home_search.getText().toString().trim().equals("")) {
                            home_titulo.setText(getString(R.string.home_titulo));
                        } else {
                            home_titulo.setText(getString(R.string.home_titulo_busqueda, "0"));
                        }
                        // The loader opened here is closed by the task's onPostExecute or by
                        // CloseHomeTask.
                        Tools.showLoad(Home.this, 1);
                        // onRefresh resets pagina to 1, so a new query always starts from its
                        // first page.
                        onRefresh();
                    } else {
                        Tools.ErrorConexionInternet(Home.this);
                    }

                    handled = true;
                }
                return handled;
            }
        });


        ll_home_search = (LinearLayout) findViewById(R.id.ll_home_search);
        ll_social_network = (LinearLayout) findViewById(R.id.ll_social_network);
        vacantes_recyclerview = (RecyclerView) findViewById(R.id.list_recyclerview);

        /*Agregado al RecyclerView*/
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The vertical layout manager is required before the adapter is attached.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vacantes_recyclerview.setLayoutManager(layoutManager);
        // The adapter receives the vacancy list and the current country key; cargarContenido
        // updates that key when the country changes.
        homeAdapter = new HomeAdapter(Home.this, vacantes_recyclerview, mlistaVacantes, applicationManpower.getCountryConfig().getClaveManpower());
        vacantes_recyclerview.setAdapter(homeAdapter);
        // In the swipe library, Mode.Single keeps at most one swipe item open at a time.
        homeAdapter.setMode(Attributes.Mode.Single);
        /*----------setOnLoadMoreListener----------*/
        homeAdapter.setOnLoadMoreListener(new HomeAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // On load-more, a null loading row is appended, and GetDataTask is called 500 ms
                // later. For pages after the first, GetDataTask adds no row of its own, so the
                // task removes this one when the page arrives.
                if (Tools.comprobarConexion(Home.this)) {
                    // After a short page, hasMoreData is false, so reaching the list end appends
                    // nothing.
                    if (hasMoreData) {
                        mlistaVacantes.add(null);
                        homeAdapter.notifyItemInserted(mlistaVacantes.size() - 1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GetDataTask();
                            }
                        }, 500);
                    }
                } else {
                    Tools.ErrorConexionInternet(Home.this);
                }
            }
        });
        /*----------OnItem----------*/
        homeAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View v, final VacantesBean dataBean, int position) {
                // Only the favorite icon is handled here; clicks on any other view id fall through
                // without action.
                switch (view.getId()) {
                    case R.id.item_favorites:
                        if (dataBean != null) {
                            // registerApp decides the route: registered users save the favorite on
                            // the server, and others save it locally on the device.
                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                            if (preferencias.getBoolean("registerApp", false)) {
                                // VERIFICAR PAIS
                                try {
                                    // A server favorite is sent only when the stored country of
                                    // origin equals the current country key; otherwise an alert
                                    // with detail_alert_favorites_pais is shown.
                                    String countryOrigin = preferencias.getString("countryOrigin", "");
                                    PaisBean paisBean = applicationManpower.getCountryConfig();
                                    String countryConfig = paisBean.getClaveManpower();
                                    if (countryOrigin.equals(countryConfig)) {
                                        if (Tools.comprobarConexion(Home.this)) {
                                            // While a favorite request is pending, the tap is
                                            // ignored and no second loader is shown.
                                            if (addFavoritesTask == null) {
                                                Tools.showLoad(Home.this, 1);
                                                // Integer.parseInt throws on a non-numeric user id.
                                                // That exception is caught below, which closes the
                                                // loader and shows the general error toast.
                                                addFavoritesTask = new AddFavoritesTask(dataBean.getIdVacante(), Integer.parseInt(usuarioBean.getIdUsuario()));
                                                addFavoritesTask.execute((Void) null);
                                            }
                                        } else {
                                            Tools.ErrorConexionInternet(Home.this);
                                        }
                                    } else {
                                        // The standard alert pattern in this class: dismiss any
                                        // earlier dialog, build a one-button alert, and wire the
                                        // button to dismiss it, clear dialogGeneral and call
                                        // Tools.closeAlert.
                                        if (dialogGeneral != null) {
                                            dialogGeneral.dismiss();
                                            dialogGeneral = null;
                                        }
                                        dialogGeneral = Tools.alertOne(Home.this, getString(R.string.detail_alert_favorites_pais), getString(R.string.detail_alert_postulatio_btn), 1);
                                        Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                                        btn_uno.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (dialogGeneral != null) {
                                                    dialogGeneral.dismiss();
                                                    dialogGeneral = null;
                                                }
                                                Tools.closeAlert();
                                            }
                                        });
                                        dialogGeneral.show();

                                    }
                                } catch (Exception e) {
                                    // Any exception on this path, including a failed id parse,
                                    // closes the loader and shows a short general-error toast.
                                    e.printStackTrace();
                                    Tools.closeLoad();
                                    Tools.showDlgToastShort(Home.this, getString(R.string.error_general));
                                }
                            } else {
                                // The local save runs at once. Its result is shown only after 700
                                // ms, while the loader stays visible.
                                Tools.showLoad(Home.this, 1);
                                // The vacancy id is turned into a String and stored in the same
                                // preference file used by the endpoint client.
                                final boolean success = Tools.addFavoritesLocal(Home.this, dataBean.getIdVacante() + "", "dataPfsManpowerApp");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Tools.closeLoad();
                                        if (success) {
                                            if (dialogGeneral != null) {
                                                dialogGeneral.dismiss();
                                                dialogGeneral = null;
                                            }
                                            dialogGeneral = Tools.alertOne(Home.this, getString(R.string.home_alert_success), getString(R.string.home_alert_btn), 1);
                                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (dialogGeneral != null) {
                                                        dialogGeneral.dismiss();
                                                        dialogGeneral = null;
                                                    }
                                                    Tools.closeAlert();
                                                }
                                            });
                                            dialogGeneral.show();
                                        } else {
                                            if (dialogGeneral != null) {
                                                dialogGeneral.dismiss();
                                                dialogGeneral = null;
                                            }
                                            dialogGeneral = Tools.alertOne(Home.this, getString(R.string.home_alert_not_local_success), getString(R.string.home_alert_btn), 1);
                                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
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
                                }, 700);

                            }
                        }
                        break;
                }

            }
        });
        // Runs after the first layout pass, so getHeight returns measured sizes instead of 0.
        vacantes_recyclerview.post(new Runnable() {
            @Override
            public void run() {
                ll_HomeSearchHeight = ll_home_search.getHeight();
                ll_SearchHeight = ((LinearLayout) findViewById(R.id.ll_search)).getHeight();
                // The list's top padding equals the header height, so the first item starts below
                // the overlaid header. For example, with a 200 px header and a 120 px search bar,
                // the padding is 200 and the spinner travels from 120 to 220.
                vacantes_recyclerview.setPadding(vacantes_recyclerview.getPaddingLeft(), ll_HomeSearchHeight, vacantes_recyclerview.getPaddingRight(), vacantes_recyclerview.getPaddingBottom());
                swipeContainer.setProgressViewOffset(false, ll_SearchHeight, ll_HomeSearchHeight + 20);
                // Called only after ll_SearchHeight is measured, because the scroll listener is
                // built with that height.
                onScrollListener();
            }
        });

        // Country id 38 gets the template panel and no request. Its image rotation is started by
        // onResume, not here.
        if (applicationManpower.getCountryConfig().getIdPais() != 38) {
            if (Tools.comprobarConexion(Home.this)) {
                Tools.showLoad(Home.this, 1);
                GetDataTask();
            } else {
                Tools.ErrorConexionInternet(Home.this);
            }
            fm_template.setVisibility(View.GONE);
            fm_buscador.setVisibility(View.VISIBLE);
        } else {
            fm_buscador.setVisibility(View.GONE);
            fm_template.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the screen to match the current country configuration. Other countries get the
     * list: heights are re-measured, the content is reloaded and the image rotation is stopped.
     * Country 38 gets the template and the rotation. Any exception is printed and otherwise
     * ignored.
     */
    public void cambioLayout() {
        try {
            /*Activar o desactivar busqueda Cambio layout*/
            if (applicationManpower.getCountryConfig().getIdPais() != 38) {
                fm_template.setVisibility(View.GONE);
                fm_buscador.setVisibility(View.VISIBLE);
                vacantes_recyclerview.post(new Runnable() {
                    @Override
                    public void run() {
                        ll_HomeSearchHeight = ll_home_search.getHeight();
                        ll_SearchHeight = ((LinearLayout) findViewById(R.id.ll_search)).getHeight();
                        vacantes_recyclerview.setPadding(vacantes_recyclerview.getPaddingLeft(), ll_HomeSearchHeight, vacantes_recyclerview.getPaddingRight(), vacantes_recyclerview.getPaddingBottom());
                        swipeContainer.setProgressViewOffset(false, ll_SearchHeight, ll_HomeSearchHeight + 20);
                        // onScrollListener replaces the search bar's scroll listener.
                        onScrollListener();
                    }
                });
                // Reloads the list for the new country, since the adapter's country key and the
                // data may both have changed.
                cargarContenido(); //Cargar datos
                cancelAnimationFace();
            } else {
                /*Cambio layout*/
                fm_buscador.setVisibility(View.GONE);
                fm_template.setVisibility(View.VISIBLE);
                startAnimationFace();
            }
            // The toolbar color is updated in both branches.
            cambioColorToolBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list, passes the current country key to the adapter, and reloads from page 1
     * through onRefresh.
     */
    public void cargarContenido() {
        mlistaVacantes.clear();
        homeAdapter.setPais(applicationManpower.getCountryConfig().getClaveManpower());
        onRefresh();
    }

    public void onClickSearch(View view) {
        // Opens the Buscar screen; the 230 is passed through unchanged to Utils.changeScreen.
        Utils.changeScreen(Home.this, Buscar.class, null, 230);
    }

    public void onClickTop(View view) {
        // Skips the scroll when the adapter has no rows.
        if (homeAdapter.getItemCount() > 0) {
            vacantes_recyclerview.smoothScrollToPosition(0);
        }
    }

    /**
     * Installs the scroll listener that hides and shows the search header and the social bar. The
     * list is first returned to its top so that the new listener starts with the header in its
     * resting place.
     */
    public void onScrollListener() {   /*----------Recycleview Ocultar campo de busqueda Evento Dezplazamiento----------*/
        vacantes_recyclerview.scrollToPosition(0);

        // The listener of an earlier call is replaced, not kept beside the new one.
        vacantes_recyclerview.removeOnScrollListener(searchScrollListener);
        vacantes_recyclerview.addOnScrollListener(searchScrollListener = new HideShowScrollListener(this, ll_SearchHeight) {
            @Override
            public void onMoved(int distance) {
                // While dragging, the header follows the scroll distance directly; for example, a
                // distance of 50 moves it up 50 px.
                ll_home_search.setTranslationY(-distance);
            }

            @Override
            public void onShow() {
                // When the listener settles on show, the header eases back to 0.
                ll_home_search.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2))
                        .start();
            }

            @Override
            public void onHide() {
                // On hide, the header moves up by the search bar's measured height, not by the
                // full header height.
                ll_home_search.animate()
                        .translationY(-ll_SearchHeight)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .start();
            }

            @Override
            public void onShowSN() {
                // The social bar returns to 0 over 200 ms.
                ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(0);
            }

            @Override
            public void onHideSN() {
                // The social bar slides 300 px down over 200 ms.
                ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(300);
            }
        });
    }

    /*----------OnRefresh----------*/
    @Override
    public void onRefresh() {
        // Every path ends with the spinner stopped, either through a task's completion or through
        // the 200 ms delayed runnable below.
        if (Tools.comprobarConexion(Home.this)) {
            Tools.CerrarTeclado(home_search, Home.this);
            // Dropping focus keeps the keyboard from reopening; the onTouch listener on the field
            // restores focus on the next touch.
            home_search.setFocusable(false);
            home_search.setFocusableInTouchMode(false);
            // Paging is reset only when no request is running. A running request reads pagina and
            // writes it back, so changing it mid-flight would break the page sequence.
            if (homeTask == null && searchTask == null) {
                hasMoreData = true;
                pagina = 1;
                // Restarting color at 1 makes the first item of a fresh list get color 1 again.
                color = 1;
                GetDataTask();
            } else {
                // While a request is already running, the pull only stops the spinner and starts
                // nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 200);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(false);
                    Tools.ErrorConexionInternet(Home.this);
                }
            }, 200);
        }
    }


    /*----------Consulta----------*/
    public String GetDataTask() {
        /*----------Consulta----------*/
        if (homeTask == null && searchTask == null && hasMoreData) {
            // Starts the next page request when no request is running and more data is expected;
            // otherwise it does nothing, and it always returns null. On page 1 it adds the loading
            // row itself. The search field is read at call time: empty text runs HomeTask and
            // other text runs SearchTask with the trimmed query.
            try {
                if (pagina == 1) {
                    mlistaVacantes.add(null);
                    homeAdapter.notifyItemInserted(mlistaVacantes.size() - 1);
                    homeAdapter.notifyDataSetChanged();
                }
                /*----------Consulta----------*/
                if (home_search.getText().toString().trim().equals("")) {
                    homeTask = new HomeTask();
                    homeTask.execute((Void) null);
                } else {
                    searchTask = new SearchTask(home_search.getText().toString().trim());
                    searchTask.execute((Void) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Called from doInBackground on the worker thread, so the reset and the general error are
     * posted to the UI thread.
     */
    public void CloseAllError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseHomeTask();
                    Tools.ErrorGenerar(Home.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Resets both task fields and removes the last list element when it is the loading row, so a
     * loaded vacancy is never dropped; the adapter may then ask for a page again.
     */
    public void CloseHomeTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                homeTask = null;
                searchTask = null;
                swipeContainer.setRefreshing(false);
                Tools.closeLoad();
                // The last element is checked for null before removal, so a real vacancy is never
                // removed.
                if (mlistaVacantes.size() > 0 && mlistaVacantes.get(mlistaVacantes.size() - 1) == null) {
                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                    homeAdapter.notifyItemRemoved(mlistaVacantes.size());
                    homeAdapter.notifyDataSetChanged();
                }
                homeAdapter.setLoaded();
                // When the device is offline, the connection error is shown in addition to
                // whatever error led here.
                if (!Tools.comprobarConexion(Home.this)) {
                    Tools.ErrorConexionInternet(Home.this);
                }
            }
        });
    }


    /**
     * The favorite-request counterpart of CloseAllError. It is called from the worker thread and
     * posts its work to the UI thread.
     */
    public void CloseAllAddFavoritesError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseAddFavoritesTask();
                    Tools.ErrorGenerar(Home.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the pending-favorite guard so that the next tap can start a request, and closes the
     * loader.
     */
    public void CloseAddFavoritesTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFavoritesTask = null;
                Tools.closeLoad();
                if (!Tools.comprobarConexion(Home.this)) {
                    Tools.ErrorConexionInternet(Home.this);
                }
            }
        });
    }

    /*----------Consulta----------*/
    private class HomeTask extends AsyncTask<Void, Void, String[]> {

        /**
         * html and doc are written in doInBackground and read in onPostExecute; AsyncTask makes
         * such writes visible to onPostExecute.
         */
        String html = "";
        private Document doc = null;

        HomeTask() {

        }

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // The page sent is the current value of the shared pagina field, which
                // onPostExecute advances or sets to -1.
                html = httpEndpoints.getObtenerVacantesDestacadas(pagina);

                // An empty or null response leaves doc null and is reported as an error.
                if (html != null && !html.equals("")) {
                    doc = Jsoup.parse(html);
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
            // The guard is cleared before parsing, so a new load can start even if parsing throws.
            homeTask = null;
            Tools.closeLoad();
            try {
                if (doc != null) {
                    /*-------------- Consulta Correcta--------------*/
                    Elements elementObtenerResumenVacantes = doc.select("obtenerResumenVacantes");
                    // Each obtenerResumenVacantes element is one vacancy. The last list element,
                    // the loading row, is removed first, and on page 1 the whole list is cleared
                    // and the header is put back at 0.
                    if (elementObtenerResumenVacantes.size() > 0) {
                        mlistaVacantes.remove(mlistaVacantes.size() - 1);
                        homeAdapter.notifyItemRemoved(mlistaVacantes.size());
                        if (pagina == 1) {
                            mlistaVacantes.clear();
                            homeAdapter.notifyDataSetChanged();
                            ll_home_search.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                        }
                        for (int i = 0; i < elementObtenerResumenVacantes.size(); i++) {
                            // color cycles through 1 to 3 across pages. A first page of 10 gets
                            // 1,2,3,1,2,3,1,2,3,1 and leaves color at 2, so the next page starts
                            // with color 2.
                            if (color > 3) {
                                color = 1;
                            }
                            VacantesBean vacanteBean = new VacantesBean();
                            vacanteBean.setDescripcionVacante(elementObtenerResumenVacantes.get(i).getElementsByTag("descripcion_vacante").text());
                            vacanteBean.setCvePais(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("cve_pais").text()));
                            vacanteBean.setDescripcionEntidadFederatriva(elementObtenerResumenVacantes.get(i).getElementsByTag("descripcion_entidad_federatriva").text());
                            vacanteBean.setDescripcionMunicipio(elementObtenerResumenVacantes.get(i).getElementsByTag("descripcion_municipio").text());
                            vacanteBean.setDescripcionPais(elementObtenerResumenVacantes.get(i).getElementsByTag("descripcion_pais").text());
                            vacanteBean.setIdEntidadFederativa(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("id_entidad_federativa").text()));
                            vacanteBean.setIdMunicipio(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("id_municipio").text()));
                            vacanteBean.setFechaCaducidad(elementObtenerResumenVacantes.get(i).getElementsByTag("fecha_caducidad").text());
                            vacanteBean.setIdEstatus(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("id_estatus").text()));
                            vacanteBean.setIdVacante(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("id_vacante").text()));
                            vacanteBean.setCveMoneda(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("cve_moneda").text()));
                            vacanteBean.setDescripcionMoneda(elementObtenerResumenVacantes.get(i).getElementsByTag("descripcion_moneda").text());
                            vacanteBean.setNombreCliente(elementObtenerResumenVacantes.get(i).getElementsByTag("nombre_cliente").text());
                            vacanteBean.setNumRequisicion(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("numRequisicion").text()));


                            vacanteBean.setIdSueldo(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("id_sueldo").text()));
                            vacanteBean.setMostrarSalario(Tools.returnBoolean(elementObtenerResumenVacantes.get(i).getElementsByTag("mostrarSalario").text()));
                            vacanteBean.setSueldoDesde(Tools.returnDouble(elementObtenerResumenVacantes.get(i).getElementsByTag("sueldo_desde").text()));
                            vacanteBean.setSueldoHasta(Tools.returnDouble(elementObtenerResumenVacantes.get(i).getElementsByTag("sueldo_hasta").text()));


                            vacanteBean.setTituloVacante(elementObtenerResumenVacantes.get(i).getElementsByTag("titulo_vacante").text());
                            vacanteBean.setTotalVacantes(Tools.returnInteger(elementObtenerResumenVacantes.get(i).getElementsByTag("totalVacantes").text()));
                            // Featured results carry no currency symbol; only search results fill
                            // it.
                            vacanteBean.setMonedaSimbolo("");
                            vacanteBean.setColor(color);
                            color++;
                            mlistaVacantes.add(vacanteBean);
                        }
                        // A page of exactly 10 is taken as full. For example, 25 results arrive as
                        // 10, 10 and 5, and after the third page pagina becomes -1 and loading
                        // stops.
                        if (elementObtenerResumenVacantes.size() == 10) {
                            hasMoreData = true;
                            pagina++;
                        } else {
                            pagina = -1;
                            hasMoreData = false;
                        }
                    } else {
                        // A response without vacancy elements ends paging and removes the loading
                        // row.
                        pagina = -1;
                        hasMoreData = false;
                        mlistaVacantes.remove(mlistaVacantes.size() - 1);
                        homeAdapter.notifyItemRemoved(mlistaVacantes.size());
                    }

                    homeAdapter.notifyDataSetChanged();
                    homeAdapter.setLoaded();
                    // The spinner is stopped here only on a parsed response. A failed request
                    // reaches CloseHomeTask through CloseAllError instead.
                    swipeContainer.setRefreshing(false);
                }
                // Otherwise the request failed, and CloseAllError has reported it.
            } catch (Exception e) {
                // A parse error shows the general error. CloseHomeTask then removes any leftover
                // loading row and clears both guards.
                e.printStackTrace();
                Tools.ErrorGenerar(Home.this);
                /*Cerrar todos los dialogos*/
                CloseHomeTask();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears the guards and the loading row, just as a failure does.
            CloseHomeTask();
        }
    }

    /*------------- AddFavoritesTask--------------*/
    private class AddFavoritesTask extends AsyncTask<Void, Void, String[]> {
        /**
         * The ids are fixed at construction, so a later change to usuarioBean does not affect a
         * running request.
         */
        String html = "";
        int idVacante = 0;
        int idUsuario = 0;
        private Document doc = null;

        AddFavoritesTask(int vacante, int usuario) {
            idVacante = vacante;
            idUsuario = usuario;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                html = httpEndpoints.getAgregaVacanteFavoritos(idVacante, idUsuario);
                // A null or empty response leaves doc null, and onPostExecute then shows the
                // general error.
                if (html != null && !html.equals("")) {
                    doc = Jsoup.parse(html);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CloseAllAddFavoritesError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            // The guard is cleared and the loader closed before any dialog is shown.
            addFavoritesTask = null;
            Tools.closeLoad();

            try {
                if (doc != null) {
                    /*-------------- Consulta Correcta--------------*/
                    Elements elementRespuesta = doc.select("agregarVacantesfavoritas");
                    if (elementRespuesta.size() > 0) {
                        String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
                        String estatus = elementRespuesta.get(0).getElementsByTag("estatus").text();
                        // Success needs codigo equal to "OK" after trimming and estatus exactly
                        // "true". Any other answer shows the server's own mensaje text in the
                        // alert.
                        if (codigo.trim().equals("OK") && estatus.equals("true")) {
                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }
                            dialogGeneral = Tools.alertOne(Home.this, getString(R.string.home_alert_success), getString(R.string.home_alert_btn), 1);
                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialogGeneral != null) {
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }
                                    Tools.closeAlert();
                                }
                            });
                            dialogGeneral.show();
                        } else {
                            String mensaje = elementRespuesta.get(0).getElementsByTag("mensaje").text();
                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }
                            dialogGeneral = Tools.alertOne(Home.this, mensaje, getString(R.string.home_alert_btn), 1);
                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
                        // A response without an agregarVacantesfavoritas element gets the generic
                        // home_alert_error alert.
                        if (dialogGeneral != null) {
                            dialogGeneral.dismiss();
                            dialogGeneral = null;
                        }
                        dialogGeneral = Tools.alertOne(Home.this, getString(R.string.home_alert_error), getString(R.string.home_alert_btn), 1);
                        Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                        btn_uno.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                    // doc is null only when the response was empty or the request threw.
                    Tools.ErrorGenerar(Home.this);
                    /*Cerrar todos los dialogos*/
                    CloseAddFavoritesTask();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tools.ErrorGenerar(Home.this);
                /*Cerrar todos los dialogos*/
                CloseAddFavoritesTask();
            }


        }

        @Override
        protected void onCancelled() {
            CloseAddFavoritesTask();
        }
    }


    /*------------- Search--------------*/
    private class SearchTask extends AsyncTask<Void, Void, String[]> {

        /**
         * busqueda is the trimmed query captured when the task was created.
         */
        String busqueda = "";
        String html = "";
        private Document doc = null;

        SearchTask(String busqueda) {
            this.busqueda = busqueda;
        }

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // Only the query, the page number and the search_todos string are filled; the
                // eight other filter arguments are empty strings.
                html = httpEndpoints.getBusquedaVacantesService(
                        busqueda,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        pagina, //Pagina numero
                        getString(R.string.search_todos)
                );

                if (html != null && !html.equals("")) {
                    doc = Jsoup.parse(html);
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
            searchTask = null;
            Tools.closeLoad();

            try {
                if (doc != null) {
                    /*-------------- Consulta Correcta--------------*/
                    Elements elementRespuesta = doc.select("busquedaVacantesResponse");
                    if (elementRespuesta.size() > 0) {
                        String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
                        String estatus = elementRespuesta.get(0).getElementsByTag("estatus").text();
                        String totalVacantes = elementRespuesta.get(0).getElementsByTag("totalVacantes").text();

                        // codigo and totalVacantes are parsed as integers. Non-numeric text throws
                        // into the catch below, which reports the general error.
                        if (Integer.parseInt(codigo) == 200 && estatus.equals("true")) {
                            if (Integer.parseInt(totalVacantes) > 0) {
                                // A total under 8 slides the social bar down; a total of 5, for
                                // example, moves it 300 px out of view.
                                if (Integer.parseInt(totalVacantes) < 8) {
                                    ll_social_network.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).translationY(300);
                                }
                                // The title shows the server's total for the query, not the number
                                // of items on this page.
                                home_titulo.setText(getString(R.string.home_titulo_busqueda, totalVacantes));
                                Elements elementVacantes = doc.select("vacantes");
                                if (elementVacantes.size() > 0) {
                                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                    homeAdapter.notifyItemRemoved(mlistaVacantes.size());
                                    // As in HomeTask, the loading row is removed; on page 1 the
                                    // previous list is replaced and the header is reset.
                                    if (pagina == 1) {
                                        mlistaVacantes.clear();
                                        homeAdapter.notifyDataSetChanged();
                                        ll_home_search.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                                    }
                                    for (int i = 0; i < elementVacantes.size(); i++) {
                                        if (color > 3) {
                                            color = 1;
                                        }
                                        VacantesBean vacanteBean = new VacantesBean();
                                        vacanteBean.setDescripcionVacante(elementVacantes.get(i).getElementsByTag("descripcionVacante").text());
                                        vacanteBean.setNombreCliente(elementVacantes.get(i).getElementsByTag("empresaSolicita").text());
                                        vacanteBean.setIdVacante(Tools.returnInteger(elementVacantes.get(i).getElementsByTag("idVacante").text()));
                                        vacanteBean.setTituloVacante(elementVacantes.get(i).getElementsByTag("nombreVacante").text());
                                        vacanteBean.setNumRequisicion(Tools.returnInteger(elementVacantes.get(i).getElementsByTag("numeroRequisicion").text()));
                                        vacanteBean.setSueldoVacante(elementVacantes.get(i).getElementsByTag("sueldoVacante").text());
                                        vacanteBean.setDescripcionEntidadFederatriva(elementVacantes.get(i).getElementsByTag("ubicacionVacante").text());
                                        // Search results always allow the salary to be shown; the
                                        // salary comes as the text in sueldoVacante, not as a
                                        // numeric range.
                                        vacanteBean.setMostrarSalario(true);
                                        vacanteBean.setDescripcionMoneda(elementVacantes.get(i).getElementsByTag("monedaClave").text());
                                        vacanteBean.setMonedaSimbolo(elementVacantes.get(i).getElementsByTag("monedaSimbolo").text());
                                        vacanteBean.setColor(color);
                                        color++;
                                        mlistaVacantes.add(vacanteBean);
                                    }

                                    // The same page-of-10 rule as HomeTask.
                                    if (elementVacantes.size() == 10) {
                                        hasMoreData = true;
                                        pagina++;
                                    } else {
                                        pagina = -1;
                                        hasMoreData = false;
                                    }
                                } else {
                                    pagina = -1;
                                    hasMoreData = false;
                                    mlistaVacantes.remove(mlistaVacantes.size() - 1);
                                    homeAdapter.notifyItemRemoved(mlistaVacantes.size());
                                }
                            } else {
                                // A total of 0 clears the whole list, loading row included, so an
                                // empty list is shown and paging stops.
                                pagina = -1;
                                hasMoreData = false;
                                mlistaVacantes.clear();
                                homeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A code other than 200 or an estatus other than "true" removes only
                            // the loading row and keeps the items already shown.
                            pagina = -1;
                            hasMoreData = false;
                            mlistaVacantes.remove(mlistaVacantes.size() - 1);
                            homeAdapter.notifyItemRemoved(mlistaVacantes.size());
                        }
                    } else {
                        pagina = -1;
                        hasMoreData = false;
                        mlistaVacantes.remove(mlistaVacantes.size() - 1);
                        homeAdapter.notifyItemRemoved(mlistaVacantes.size());
                    }

                    homeAdapter.notifyDataSetChanged();
                    homeAdapter.setLoaded();
                    swipeContainer.setRefreshing(false);
                }
                // Otherwise the request failed, and CloseAllError has reported it.
            } catch (Exception e) {
                e.printStackTrace();
                Tools.ErrorGenerar(Home.this);
                /*Cerrar todos los dialogos*/
                CloseHomeTask();
            }

        }

        @Override
        protected void onCancelled() {
            CloseHomeTask();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The image rotation stops while the screen is not in front; onResume starts it again.
        cancelAnimationFace();
    }

    /**
     * Removes any pending post of the current runnable; with no runnable yet, it does nothing.
     */
    public void cancelAnimationFace() {
        try {
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for country 38. Any earlier loop is cancelled first, so at most one rotation is
     * scheduled. The new runnable keeps its own index from 0: face_uno appears after 4000 ms, then
     * face_dos, face_tres and face_cuatro, and then it wraps back to index 0.
     */
    public void startAnimationFace() {
        try {
            if (applicationManpower.getCountryConfig().getIdPais() == 38) {
                cancelAnimationFace();
                runnable = new Runnable() {
                    int i = 0;

                    @Override
                    public void run() {
                        home_img_face.setImageResource(imageArray[i]);
                        i++;
                        if (i > imageArray.length - 1) {
                            i = 0;
                        }
                        handler.postDelayed(this, 4000);
                    }
                };
                handler.postDelayed(runnable, 4000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the device's SDK level is 14 or higher.
     */
    public static boolean canCancelAnimation() {
        return Build.VERSION.SDK_INT >= 14;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the image rotation when the screen returns; for countries other than 38,
        // startAnimationFace does nothing.
        startAnimationFace();
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise, the first back press shows the exit toast and
        // sets doubleBackToExit for 4000 ms, and a second press within that time stops the
        // rotation and leaves the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (doubleBackToExit) {
            cancelAnimationFace();
            super.onBackPressed();
        } else {
            doubleBackToExit = true;
            Tools.showDlgToast(Home.this, getString(R.string.exit));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExit = false;
                }
            }, 4000);
        }
    }

}
