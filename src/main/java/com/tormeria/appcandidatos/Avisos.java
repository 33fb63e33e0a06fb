/*
 * Shows a paged list of notices and slides up a detail panel when one is tapped, whose button
 * opens the notice's url in WebGeneral. GetDataTask starts an AvisosTask only when none is running
 * and more pages may exist; the task fetches the page in the background, and onPostExecute turns
 * each JSON entry into an AvisosBean with cycling color and imagen. A null entry at the end of
 * avisosList is the adapter's loading row, removed when a fetch ends and followed by setLoaded so
 * scrolling can request the next page. onResume triggers fetches, and cargarContenido resets
 * paging before reloading.
 */
package com.tormeria.appcandidatos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.adapter.AvisosAdapter;
import com.tormeria.bean.AvisosBean;
import com.tormeria.bean.ParametrosBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.RecyclerViewEmptySupport;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Avisos extends ActivityManpower {

    private LinearLayout ll_notification_detail;
    private LinearLayout ll_notification_detail_content;
    private LinearLayout ll_notification_btn;
    private ImageButton notification_btn;
    private TextView notification_detail_tt;
    private TextView notification_detail_info;

    private RecyclerViewEmptySupport avisos_recyclerview;
    private AvisosAdapter avisosAdapter;

    /**
     * The very list the adapter reads; every change here has to be followed by an adapter notify
     * call on the UI thread.
     */
    private List<AvisosBean> avisosList = new ArrayList<AvisosBean>();

    /**
     * Panel height measured after layout; the panel is kept translated down by this amount while
     * hidden.
     */
    int notification_detail_height = 0;

    /**
     * Non-null while a page request is in flight; GetDataTask refuses to start another until this
     * is reset to null.
     */
    private AvisosTask avisosTask = null;
    private EndPoints httpEndpoints;

    /**
     * color cycles 1..3 and imagen 1..2 across items so neighbouring rows alternate; pagina is -1
     * once the last page arrived, and hasMoreData true means more pages may still exist.
     */
    private int color = 1, imagen = 1, pagina = 1;
    private boolean hasMoreData = true;
    /**
     * True only while the detail panel is fully shown; back handling and cargarContenido check it
     * to close the panel first.
     */
    private boolean showDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avisos);
        initView(getString(R.string.notification_tt_bar));

        getRegister();

        // Analytics failures are printed and otherwise ignored, so the screen still opens.
        try {
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Avisos");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }



        //instancias del servicio
        this.httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");


        //Views del Detalle
        this.ll_notification_btn = (LinearLayout) findViewById(R.id.ll_notification_btn);
        this.notification_btn = (ImageButton) findViewById(R.id.notification_btn);
        this.ll_notification_detail = (LinearLayout) findViewById(R.id.ll_notification_detail);
        // Posted so the height is read after the first layout pass, when it is no longer 0; a
        // zero-duration animation then moves the panel down by its own height, out of view.
        this.ll_notification_detail.post(new Runnable() {
            @Override
            public void run() {
                notification_detail_height = ll_notification_detail.getHeight();
                ll_notification_detail.animate().setDuration(0).setInterpolator(new AccelerateInterpolator()).translationY(notification_detail_height);
            }
        });
        this.ll_notification_detail_content = (LinearLayout) findViewById(R.id.ll_notification_detail_content);
        this.ll_notification_detail_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDetail();
            }
        });
        // A tap on the content closes the panel, but only once an opening animation has made it
        // clickable.
        this.ll_notification_detail_content.setClickable(false);
        this.notification_detail_tt = (TextView) findViewById(R.id.notification_detail_tt);
        this.notification_detail_info = (TextView) findViewById(R.id.notification_detail_info);


        //Listado de Avisos
        this.avisos_recyclerview = (RecyclerViewEmptySupport) findViewById(R.id.list_recyclerview);
        this.avisos_recyclerview.setEmptyView(findViewById(R.id.notification_not_results));
        this.avisos_recyclerview.invalidate();
        this.avisos_recyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        avisos_recyclerview.setLayoutManager(layoutManager);
        // The adapter receives this same list instance, so later adds and removes here appear once
        // notified.
        this.avisosAdapter = new AvisosAdapter(this, this.avisos_recyclerview, avisosList);
        this.avisos_recyclerview.setAdapter(avisosAdapter);

        this.avisosAdapter.setOnItemClickListener(new AvisosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View itemView, AvisosBean avisosBean, int position) {

                if(avisosBean != null) {
                    notification_detail_tt.setText(avisosBean.getTitulo());
                    notification_detail_info.setText(avisosBean.getDscclarga());

                    // getUrl is expected to be non-null here; an empty string hides the link
                    // button.
                    if (!avisosBean.getUrl().equals("")){
                        ll_notification_btn.setVisibility(View.VISIBLE);
                    }else{
                        ll_notification_btn.setVisibility(View.GONE);
                    }

                    // Rebinds the button to the tapped notice each time, replacing the previous
                    // listener.
                    notification_btn.setOnClickListener(new OnClickBtn(avisosBean));

                    // Slides the panel up to its laid-out position; the content becomes clickable
                    // and showDetail true only after the animation ends, so neither back nor a tap
                    // closes it mid-slide.
                    ll_notification_detail.animate().setDuration(100).setInterpolator(new AccelerateInterpolator()).translationY(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ll_notification_detail_content.setClickable(true);
                            showDetail = true;
                        }
                    });
                }
            }
        });

        avisosAdapter.setOnLoadMoreListener(new AvisosAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a connection only the error is shown and no loading row is added.
                if(Tools.comprobarConexion(Avisos.this)) {
                    if(hasMoreData ) {
                        // Adds the loading row before the delayed fetch; GetDataTask adds one
                        // itself only when the list does not end in it, so the footer is not
                        // duplicated.
                        avisosList.add(null);
                        avisosAdapter.notifyItemInserted(avisosList.size() - 1);
                        // If a fetch is still running when the 500 ms delay ends, GetDataTask does
                        // nothing and this loading row stays until that fetch finishes.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                GetDataTask();
                            }
                        }, 500);
                    }
                }else{
                    Tools.ErrorConexionInternet(Avisos.this);
                }
            }
        });

        Tools.CerrarTeclado(avisos_recyclerview, this);
    }

    /**
     * Restarts from page 1: counters go back so the first notice again gets color 1 and imagen 1,
     * the list is emptied, and GetDataTask adds a fresh loading row and notifies the adapter.
     */
    public void cargarContenido() {
        if(Tools.comprobarConexion(this)) {
            // closeDetail clears showDetail only when its animation ends, so the flag is also
            // cleared at once below.
            if (this.showDetail)
                closeDetail();
            this.color = 1;
            this.imagen = 1;
            this.pagina = 1;
            this.hasMoreData = true;
            this.showDetail = false;
            this.avisosList.clear();
            GetDataTask();
        }else{
            Tools.ErrorConexionInternet(this);
        }
    }

    /**
     * Slides the panel back down by its measured height and disables the content tap when the
     * slide ends.
     */
    public void closeDetail(){
        ll_notification_detail.animate().setDuration(100).setInterpolator(new AccelerateInterpolator()).translationY(notification_detail_height).withEndAction(new Runnable() {
            @Override
            public void run() {
                ll_notification_detail_content.setClickable(false);
                showDetail = false;
            }
        });
    }


    /**
     * Always returns null; its only effect is starting a fetch.
     */
    public String GetDataTask(){

        // Together these guards keep at most one request in flight and stop fetching once the last
        // page has arrived.
        if (this.avisosTask == null && this.hasMoreData) {
            try{

                // Page 1 and a resume add their own loading row because no scroll triggered them.
                if(avisosList.isEmpty() || avisosList.get(avisosList.size() - 1)!=null) {
                    avisosList.add(null);
                    this.avisosAdapter.notifyItemInserted(avisosList.size() - 1);
                    this.avisosAdapter.notifyDataSetChanged();
                }

                this.avisosTask = new AvisosTask();
                // execute must be called on the UI thread, and onPostExecute then runs there as
                // well.
                this.avisosTask.execute((Void) null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Called from doInBackground on the worker thread, so the cleanup and the error dialog are
     * posted to the UI thread.
     */
    public void CloseAllError() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Already on the UI thread here, so the runOnUiThread inside CloseAvisosTask
                    // runs its body at once, before the error is shown.
                    CloseAvisosTask();
                    Tools.ErrorGenerar(Avisos.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Quitar el load de la aplicacion cuando termina de buscar los avisos en el servidor
     */
    public void CloseAvisosTask(){


        // Posted, so this cleanup can be requested from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                avisosTask = null;
                Tools.closeLoad();

                // Drops the trailing entry only when it is the loading row, so a loaded notice is
                // never lost; the adapter may then ask for a page again.
                if(avisosList.size()>0 && avisosList.get(avisosList.size() - 1)==null) {
                    avisosList.remove(avisosList.size() - 1);
                    avisosAdapter.notifyItemRemoved(avisosList.size());
                    avisosAdapter.notifyDataSetChanged();
                }
                // Re-enables the adapter's scroll trigger for the next page.
                avisosAdapter.setLoaded();

                //comprobar la conexion a internet
                if (!Tools.comprobarConexion(Avisos.this)) {
                    Tools.ErrorConexionInternet(Avisos.this);
                }

            }
        });
    }

    /**
     * Fetches the page given by pagina; doInBackground only parses, and all list changes happen in
     * onPostExecute on the UI thread.
     */
    private class AvisosTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Parsed response handed from the worker thread to onPostExecute; it stays null when the
         * request failed, which makes onPostExecute skip all list handling.
         */
        private JSONObject obj = null;

        AvisosTask() {

        }

        @Override
        protected String[] doInBackground(Void... params) {

            try {

                // pagina is read here on the worker thread; it is changed only in onPostExecute
                // and cargarContenido, both on the UI thread.
                String res = httpEndpoints.getObtenerTodosLosAvisos(pagina);

                // A null, empty or non-JSON response goes to CloseAllError, which removes the
                // loading row and shows the generic error.
                if (res != null && !res.equals("")) {

                    if(Tools.isJSONValid(res)){
                        this.obj = new JSONObject(res);
                    }else{
                        CloseAllError();
                    }

                }else{
                    CloseAllError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CloseAllError();
            }
            // The return value is unused; the result travels through obj.
            return null;
        }

        @Override
        protected void onPostExecute(final String[] success) {

            // Cleared first, so a later GetDataTask can start even if parsing below throws.
            avisosTask = null;
            Tools.closeLoad();

            try {

                if (obj != null) {

                    if (obj.has("code")) {

                        if (obj.getInt("code") == 200) {

                            // Drops the trailing loading row added before this fetch.
                            avisosList.remove(avisosList.size()-1);
                            avisosAdapter.notifyItemRemoved(avisosList.size());

                            // On page 1 every remaining entry is cleared, so a reload replaces the
                            // list instead of appending to it.
                            if(pagina==1) {
                                avisosList.clear();
                                avisosAdapter.notifyDataSetChanged();
                            }

                            if (obj.has("avisoTO")) {
                                JSONArray avisoTO = obj.getJSONArray("avisoTO");

                                if(avisoTO.length()>0){

                                    JSONObject objAvisos;
                                    for(int i=0;i<avisoTO.length();i++){
                                        objAvisos = avisoTO.getJSONObject(i);

                                        // color cycles 1,2,3 and imagen 1,2 across pages as well
                                        // as items; a full first page assigns colors
                                        // 1,2,3,1,2,3,1,2,3,1 and leaves color at 2, so page two
                                        // starts with 2.
                                        if(color>3) {
                                            color = 1;
                                        }

                                        if(imagen>2) {
                                            imagen = 1;
                                        }

                                        AvisosBean avisosBean = new AvisosBean();
                                        // getInt and getString throw JSONException for a missing
                                        // key, which aborts the rest of the page; entries added
                                        // before the failing one stay in the list.
                                        avisosBean.setId(objAvisos.getInt("id"));
                                        avisosBean.setTitulo(objAvisos.getString("titulo"));
                                        avisosBean.setDsccorta(objAvisos.getString("dsccorta"));
                                        avisosBean.setDscclarga(objAvisos.getString("dscclarga"));
                                        avisosBean.setUrl(objAvisos.getString("url"));
                                        avisosBean.setPais(objAvisos.getString("pais"));
                                        avisosBean.setCode(objAvisos.getInt("code"));
                                        avisosBean.setColor(color);
                                        avisosBean.setImagen(imagen);
                                        color += 1;
                                        imagen += 1;
                                        avisosList.add(avisosBean);
                                    }
                                }

                                // Exactly 10 entries counts as a full page: 10 entries advance
                                // pagina to 2 and keep paging on, while 7 set pagina to -1 and
                                // stop.
                                if(avisoTO.length() == 10) {
                                    hasMoreData = true;
                                    pagina += 1;
                                }else{
                                    pagina = -1;
                                    hasMoreData = false;
                                }

                            }else{
                                // The loading row is already gone, so nothing more is removed.
                                pagina = -1;
                                hasMoreData = false;
                            }



                        }else if (obj.getInt("code") == 204 && obj.has("avisoTO")
                                && obj.getString("avisoTO").equals("null")) {
                            pagina = -1;
                            hasMoreData = false;
                            avisosList.remove(avisosList.size()-1);
                            avisosAdapter.notifyItemRemoved(avisosList.size());
                        } else {
                            Tools.ErrorGenerar(Avisos.this);
                            pagina = -1;
                            hasMoreData = false;
                            avisosList.remove(avisosList.size()-1);
                            avisosAdapter.notifyItemRemoved(avisosList.size());
                        }

                    } else {
                        // A response without a code is handled like an unknown code.
                        Tools.ErrorGenerar(Avisos.this);
                        pagina = -1;
                        hasMoreData = false;
                        avisosList.remove(avisosList.size()-1);
                        avisosAdapter.notifyItemRemoved(avisosList.size());
                    }

                    // Runs for every parsed response, refreshing all rows and re-enabling the
                    // scroll trigger.
                    avisosAdapter.notifyDataSetChanged();
                    avisosAdapter.setLoaded();

                }
                // Otherwise the request failed, and CloseAllError has reported it.

            } catch (JSONException e) {

                // CloseAvisosTask removes the loading row only if it is still the last entry, so
                // notices parsed before the failure are kept.
                e.printStackTrace();
                Tools.ErrorGenerar(Avisos.this);
                CloseAvisosTask();
            }

        }

        @Override
        protected void onCancelled() {
            // Cancellation goes through the same cleanup as an error, removing the loading row.
            CloseAvisosTask();
        }
    }

    /**
     * gestion de onPause y onResume
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        if(Tools.comprobarConexion(this)) {
            // Each resume asks for a page; GetDataTask ignores it while a fetch runs or after the
            // last page, so existing notices are not reloaded.
            GetDataTask();
        }else{
            Tools.ErrorConexionInternet(this);
        }

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes the drawer first, then an open detail panel, and only then leaves the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {


            if(showDetail) {
                closeDetail();
                return;
            }

            super.onBackPressed();
        }
    }

    /**
     * Opens the bound notice's url in WebGeneral, passed under the parameter name "url".
     */
    class OnClickBtn implements View.OnClickListener{

        AvisosBean avisosBean = null;

        public OnClickBtn(AvisosBean aBean){
            this.avisosBean = aBean;
        }

        @Override
        public void onClick(View v) {
            if(this.avisosBean != null) {
                // Without a connection only the connection error is shown.
                if (Tools.comprobarConexion(Avisos.this)) {
                    Utils.changeScreen(Avisos.this, WebGeneral.class, Arrays.asList(new ParametrosBean[]{
                            new ParametrosBean("url", this.avisosBean.getUrl())
                    }), 1);
                } else {
                    Tools.ErrorConexionInternet(Avisos.this);
                }
            }
        }
    }


}
