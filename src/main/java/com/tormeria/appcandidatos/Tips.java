/*
 * Shows a paged list of tips in a RecyclerView whose adapter shares tipsList. GetDataTask appends
 * a null placeholder row and starts TipsTask. TipsTask fetches page pagina in the background, then
 * on the UI thread replaces the placeholder with the parsed tips, giving each one a color from 1
 * to 3 and an image from 1 to 2 in rotation. A full page of 10 moves on to the next page; anything
 * shorter ends paging. The adapter's load-more callback and onResume call GetDataTask, and
 * cargarContenido resets paging to page 1. Errors go through CloseAllError and CloseTipsTask,
 * which remove the placeholder and re-arm the adapter, while a non-null tipsTask blocks
 * overlapping requests.
 */
package com.tormeria.appcandidatos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.adapter.TipsAdapter;
import com.tormeria.bean.TipsBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.RecyclerViewEmptySupport;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tips extends ActivityManpower
{
    /**
     * Created once in onCreate and used from the background thread by TipsTask.
     */
    private EndPoints httpEndpoints;
    private RecyclerViewEmptySupport tips_recyclerview;
    private TipsAdapter tipsAdapter;
    /**
     * The same list object is given to the adapter. Every change here is followed by a notify
     * call, and a trailing null entry is the loading row.
     */
    private List<TipsBean> tipsList = new ArrayList<TipsBean>();
    /**
     * Is non-null while a page request is running; GetDataTask starts nothing while it is set.
     */
    private TipsTask tipsTask = null;
    /**
     * The color and image counters carry on across pages, so the rotation does not restart with
     * each new page.
     */
    private int color = 1;
    private int imagen = 1;
    /**
     * A pagina of -1 together with hasMoreData false means the last page has been reached and no
     * more requests are made.
     */
    private int pagina = 1;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips);

        //Comunicacion con API
        httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");

        //Inicializamos layout principal
        initView(getString(R.string.tips_tt_bar));

        //Registro de Usuario
        getRegister();

        //Google Analytics
        try
        {
            // applicationManpower comes from ActivityManpower. A tracking failure is printed and
            // the screen still loads.
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Tips");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        tips_recyclerview = (RecyclerViewEmptySupport) findViewById(R.id.list_recyclerview);
        tips_recyclerview.setEmptyView(findViewById(R.id.tips_not_results));

        tips_recyclerview.invalidate();
        tips_recyclerview.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tips_recyclerview.setLayoutManager(layoutManager);

        tipsAdapter = new TipsAdapter(this, tips_recyclerview, tipsList);
        tips_recyclerview.setAdapter(tipsAdapter);

        // When more data is expected, this adds the placeholder itself and then calls GetDataTask
        // 500 ms later. Because the last entry is then null, GetDataTask does not add a second
        // placeholder.
        tipsAdapter.setOnLoadMoreListener(new TipsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore()
            {
                if (Tools.comprobarConexion(Tips.this))
                {
                    if(hasMoreData)
                    {
                        tipsList.add(null);
                        tipsAdapter.notifyItemInserted(tipsList.size() - 1);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GetDataTask();
                            }
                        }, 500L);
                    }

                } else {
                    Tools.ErrorConexionInternet(Tips.this);
                }
            }
        });

        //CERRAR TECLADO
        Tools.CerrarTeclado(tips_recyclerview, this);
    }

    /**
     * Resets paging and both counters to 1, empties the list and fetches page 1 again. Without a
     * connection, the list is left as it is.
     */
    public void cargarContenido()
    {
        if (Tools.comprobarConexion(this))
        {
            color = 1;
            imagen = 1;
            pagina = 1;
            hasMoreData=true;

            tipsList.clear();
            GetDataTask();
        }
        else
        {
            Tools.ErrorConexionInternet(Tips.this);
        }
    }

    /**
     * Starts a request only when none is running and more pages remain; otherwise it does nothing.
     * It always returns null.
     */
    public String GetDataTask()
    {
        if (tipsTask == null && hasMoreData)
        {
            try
            {
                // Page 1 and a resume add their own placeholder, because onLoadMore adds it
                // only when it asks for a later page.
                if(tipsList.isEmpty() || tipsList.get(tipsList.size() - 1)!=null)
                {
                    tipsList.add(null);
                    tipsAdapter.notifyItemInserted(tipsList.size() - 1);
                    tipsAdapter.notifyDataSetChanged();
                }

                tipsTask = new TipsTask();
                tipsTask.execute((Void) null);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Called from doInBackground off the UI thread, so the cleanup and the error message are
     * posted to the UI thread.
     */
    public void CloseAllError()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseTipsTask();
                    Tools.ErrorGenerar(Tips.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class TipsTask extends AsyncTask<Void, Void, String[]> {
        private JSONObject obj = null;

        TipsTask() {}

        @Override
        protected String[] doInBackground(Void... params)
        {
            try
            {
                // doInBackground reads pagina off the UI thread. It is changed only in
                // onPostExecute and cargarContenido, and onPostExecute runs after doInBackground
                // ends.
                String html =  httpEndpoints.getObtenerTodosLosTips(pagina);

                if (html != null && !html.equals("")) {
                    if (Tools.isJSONValid(html)) {
                        obj = new JSONObject(html);
                    } else {
                        CloseAllError();
                    }
                } else {
                    CloseAllError();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                CloseAllError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String[] success)
        {
            tipsTask = null;
            Tools.closeLoad();

            try
            {
                // A null obj means an error path already posted CloseAllError.
                if (obj != null)
                {
                    if (obj.has("code"))
                    {
                        if (obj.getInt("code") == 200)
                        {
                            // Removes the placeholder added before the task; this assumes the last
                            // entry is still that null row.
                            tipsList.remove(tipsList.size() - 1);
                            tipsAdapter.notifyItemRemoved(tipsList.size());

                            if(pagina==1)
                            {
                                // On page 1, any leftover entries are dropped, so the list holds
                                // only the fresh first page.
                                tipsList.clear();
                                tipsAdapter.notifyDataSetChanged();
                            }

                            if(obj.has("tipTO"))
                            {
                                JSONArray tipTO = obj.getJSONArray("tipTO");

                                if (tipTO.length() > 0)
                                {
                                    for (int i = 0; i < tipTO.length(); i++)
                                    {
                                        JSONObject objTips = tipTO.getJSONObject(i);

                                        // Wraps the counters just before use. Trace: tips 1 to 3
                                        // get colors 1, 2, 3; tip 4 finds color at 4, so it gets
                                        // color 1. Images go 1, 2, then 1, 2 again.
                                        if (color > 3) {
                                            color = 1;
                                        }

                                        if (imagen > 2) {
                                            imagen = 1;
                                        }

                                        TipsBean tipsBean = new TipsBean();
                                        tipsBean.setId(objTips.getInt("id"));
                                        tipsBean.setTitulo(objTips.getString("titulo"));
                                        tipsBean.setDsccorta(objTips.getString("dsccorta"));
                                        tipsBean.setDscclarga(objTips.getString("dscclarga"));
                                        tipsBean.setUrl(objTips.getString("url"));
                                        tipsBean.setPais(objTips.getString("pais"));
                                        tipsBean.setCode(objTips.getInt("code"));
                                        tipsBean.setColor(color);
                                        tipsBean.setImagen(imagen);

                                        color = color + 1;
                                        imagen = imagen + 1;

                                        tipsList.add(tipsBean);
                                    }
                                }

                                // A page of exactly 10 tips means more may follow: 10 tips move
                                // pagina from 1 to 2, while 7 tips end paging. If the last page
                                // holds exactly 10, one more request finds the end.
                                if(tipTO.length()==10)
                                {
                                    hasMoreData=true;
                                    pagina++;
                                }
                                else
                                {
                                    pagina=-1;
                                    hasMoreData=false;
                                }
                            }
                            else
                            {
                                // The placeholder is already gone, so nothing more is removed.
                                pagina=-1;
                                hasMoreData=false;
                            }
                        }
                        else if(obj.getInt("code") == 204 && (obj.has("tipTO") && obj.getString("tipTO").equals("null")))
                        {
                            pagina=-1;
                            hasMoreData=false;

                            tipsList.remove(tipsList.size() - 1);
                            tipsAdapter.notifyItemRemoved(tipsList.size());
                        }
                        else
                        {
                            // Any other code shows an error and stops paging.
                            Tools.ErrorGenerar(Tips.this);

                            pagina=-1;
                            hasMoreData=false;
                            tipsList.remove(tipsList.size() - 1);
                            tipsAdapter.notifyItemRemoved(tipsList.size());
                        }
                    }
                    else
                    {
                        Tools.ErrorGenerar(Tips.this);

                        pagina=-1;
                        hasMoreData=false;
                        tipsList.remove(tipsList.size() - 1);
                        tipsAdapter.notifyItemRemoved(tipsList.size());
                    }

                    tipsAdapter.notifyDataSetChanged();
                    // setLoaded lets the adapter fire onLoadMore again.
                    tipsAdapter.setLoaded();
                }
                // Otherwise the request failed, and CloseAllError has reported it.
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Reached, for example, when a tip lacks a field. pagina and hasMoreData are not
                // changed here, so the next load asks for the same page again.
                Tools.ErrorGenerar(Tips.this);
                CloseTipsTask();
            }
        }

        @Override
        protected void onCancelled() {
            // Does the same cleanup as an error, but shows no error message.
            CloseTipsTask();
        }
    }

    /**
     * Clears the task and removes the last entry when it is the loading placeholder, so a loaded
     * tip is never dropped; the adapter may then ask for a page again.
     */
    public void CloseTipsTask()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsTask = null;
                Tools.closeLoad();

                // A list that is empty or ends with a real tip is left alone.
                if(tipsList.size()>0 && tipsList.get(tipsList.size() - 1)==null)
                {
                    tipsList.remove(tipsList.size() - 1);
                    tipsAdapter.notifyItemRemoved(tipsList.size());
                    tipsAdapter.notifyDataSetChanged();
                }
                tipsAdapter.setLoaded();

                // Shows the connection error only when the device is offline at the moment of
                // cleanup.
                if (!Tools.comprobarConexion(Tips.this)) {
                    Tools.ErrorConexionInternet(Tips.this);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Loads on each resume. GetDataTask does nothing while a task runs or after the last page,
        // so returning to this screen after the end of the list does not fetch again.
        super.onResume();

        if (Tools.comprobarConexion(this))
        {
            GetDataTask();
        }
        else
        {
            Tools.ErrorConexionInternet(Tips.this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the navigation drawer first and leaves the screen only when the drawer is
        // already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
