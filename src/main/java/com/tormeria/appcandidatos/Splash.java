/*
 * Shows a splash screen and decides where the user goes next. onCreate stores a default country
 * and state in shared preferences when none is saved. Each onResume marks the app as open, asks
 * the application object to load catalogs, and posts a 3500 ms delayed step. If the location
 * dialog was already answered, that step opens Home; otherwise it shows a two-button dialog. One
 * button opens Home; the other finds a country code from the device location or from an IP lookup
 * (IpLocationTask), matches it against the region list, and opens ConfiguracionInicial. The
 * activity fields preferencias, dialogUbicacion, handler and ipTask are shared by the lifecycle
 * methods, the dialog listeners and the task.
 */
package com.tormeria.appcandidatos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.tormeria.bean.EstadoBean;
import com.tormeria.bean.ListaPaisesBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.ObjectSerializer;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {
    /**
     * Points at the "dataPfsManpowerApp" preferences file. onPause and onResume assign it again to
     * that same file.
     */
    private SharedPreferences preferencias;
    private ApplicationManpower applicationManpower;
    /**
     * Holds the location dialog while it is shown and is null otherwise. It is dismissed and
     * cleared before a new one is built, when either button is pressed, and in onDestroy.
     */
    private Dialog dialogUbicacion = null;
    /**
     * Holds the delayed navigation posted in onResume. It is null once that runnable has run or
     * before onResume first runs.
     */
    private Handler handler = null;
    /**
     * Is non-null while an IP lookup runs, so repeated taps on the dialog button do not start a
     * second lookup.
     */
    private IpLocationTask ipTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        // The cast throws ClassCastException unless the application object is an
        // ApplicationManpower.
        applicationManpower = (ApplicationManpower) getApplicationContext();
        applicationManpower.setActivity(this);

        defaultCountry();
    }

    /**
     * Reads countryConfig, using a serialized empty PaisBean as the fallback. Any bean whose id is
     * 0 counts as no country saved and is replaced by fixed defaults. A saved country with a
     * non-zero id is left as it is, and stateConfig is then not written. Serialization errors are
     * only printed.
     */
    public void defaultCountry()
    {
        try
        {
            PaisBean paisBean = (PaisBean) ObjectSerializer.deserialize(preferencias.getString("countryConfig", ObjectSerializer.serialize(new PaisBean())));

            if(paisBean.getIdPais()==0)
            {
                paisBean=new PaisBean();
                paisBean.setIdPais(38);
                paisBean.setNombrePais(getString(R.string.default_country));
                paisBean.setClaveManpower(getString(R.string.default_country_clv));
                paisBean.setLatitud("23.303502");
                paisBean.setLongitud("-101.999999");

                EstadoBean estadoBean=new EstadoBean();
                estadoBean.setClaveEntidadFed("9");
                estadoBean.setDescEntidadFed(getString(R.string.default_state));

                // The country and the state are written together in one commit, so both keys are
                // set in the same step.
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("countryConfig", ObjectSerializer.serialize(paisBean));
                editor.putString("stateConfig", ObjectSerializer.serialize(estadoBean));
                editor.commit();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens Home with a fade animation and finishes the splash, so Back does not return to it.
     * overridePendingTransition has to come right after startActivity to affect that transition.
     */
    public void showHome()
    {
        Intent i = new Intent(Splash.this, Home.class);
        startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    /**
     * Builds and shows the location dialog through Tools.alertTwo and attaches a listener to each
     * button. If building the dialog throws, the exception is only printed and no dialog or
     * navigation follows.
     */
    public void detectLocation()
    {
        try {
            if (dialogUbicacion != null) {
                dialogUbicacion.dismiss();
                dialogUbicacion = null;
            }

            dialogUbicacion = Tools.alertTwo(this, getString(R.string.splash_dialog_tt), getString(R.string.splash_dialog_btn_two), 2, getString(R.string.splash_dialog_btn_one), 2);

            Button btn_two_dialog = (Button) dialogUbicacion.findViewById(R.id.btn_two);
            // Stores dialogLocation as true, so every later resume skips the dialog and goes
            // straight to Home. It also loads the extra catalogs. An IOException from those loads
            // is printed and Home still opens.
            btn_two_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogUbicacion != null) {
                        dialogUbicacion.dismiss();
                        dialogUbicacion = null;
                    }

                    Tools.closeAlert();

                    SharedPreferences.Editor editor = preferencias.edit();
                    editor.putBoolean("dialogLocation", true);
                    editor.commit();

                    try {
                        // Sets this activity on the application object again before the catalog
                        // calls, matching what onResume does.
                        applicationManpower = (ApplicationManpower) getApplicationContext();
                        applicationManpower.setActivity(Splash.this);
                        applicationManpower.getObtenerSalario();
                        applicationManpower.getObtenerAreaInteres();
                        applicationManpower.getObtenerDiasLaborar();
                        applicationManpower.getObtenerHorario();
                        applicationManpower.getObtenerUbicacion();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    showHome();
                }
            });

            Button btn_one_dialog = (Button) dialogUbicacion.findViewById(R.id.btn_one);
            // Acts only when there is a connection. With location services enabled, the country
            // comes from Tools.getUserCountry; otherwise the IP task resolves it. Both paths end
            // in addTemporalLocation.
            btn_one_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tools.comprobarConexion(Splash.this)) {
                        if (dialogUbicacion != null) {
                            dialogUbicacion.dismiss();
                            dialogUbicacion = null;
                        }

                        Tools.closeAlert();

                        Tools.showLoad(Splash.this, 1);

                        if (Tools.isLocationEnabled(Splash.this))
                        {
                            String user_country = Tools.getUserCountry(Splash.this);
                            // Upper-cased because setCountryConfig compares it with an upper-cased
                            // claveManpower.
                            setCountryConfig(user_country.toUpperCase());
                        }
                        else
                        {
                            if (ipTask == null) {
                                ipTask = new IpLocationTask();
                                ipTask.execute((Void) null);
                            }
                        }
                    } else {
                        Tools.ErrorConexionInternet(Splash.this);

                    }
                }
            });

            dialogUbicacion.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does a linear search for the first region whose claveManpower, upper-cased, equals clave, so
     * clave must already be upper case. For example, "ES" matches a region stored as "es". An
     * empty list or no match leaves paisBean null, which makes addTemporalLocation use the default
     * country.
     */
    public void setCountryConfig(String clave)
    {
        PaisBean paisBean = null;
        ListaPaisesBean listaRegionesBean = applicationManpower.getListaRegionesBean();

        if(listaRegionesBean.getListaRegiones().size()>0)
        {
            List<PaisBean> listaRegiones = listaRegionesBean.getListaRegiones();

            for(int i=0; i<listaRegiones.size(); i++)
            {
                if(listaRegiones.get(i).getClaveManpower().toUpperCase().equals(clave))
                {
                    paisBean=listaRegiones.get(i);
                    break;
                }
            }
        }

        addTemporalLocation(paisBean);
    }

    /**
     * Called from doInBackground off the UI thread, so it posts to the UI thread. CloseIpTask then
     * posts its own work as well.
     */
    public void CloseAllError()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseIpTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the caller's country by IP in the background and keeps the parsed reply in obj for
     * onPostExecute. The String[] result is always null and is not used.
     */
    private class IpLocationTask extends AsyncTask<Void, Void, String[]> {
        JSONObject obj = null;

        IpLocationTask() {}

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // A new EndPoints is built for each run, using the credentials and URL that Utils
                // currently returns.
                EndPoints httpEndpoints = new EndPoints(Splash.this, Utils.getToken(Splash.this), Utils.getUser(Splash.this), Utils.getPassword(Splash.this), Utils.getBusinessLine(Splash.this), Utils.getUrl(Splash.this), "dataPfsManpowerApp");
                String html = httpEndpoints.getCountryIP();

                if (html != null && !html.equals("")) {
                    if (Tools.isJSONValid(html)) {

                        obj = new JSONObject(html);
                    } else {
                        // On any error path obj stays null, and CloseIpTask alone goes on with
                        // the default country.
                        CloseAllError();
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
        protected void onPostExecute(final String[] success) {
            // Cleared first so that a later tap can start a new lookup.
            ipTask = null;

            Tools.closeLoad();

            try {
                // A null obj means an error path already posted CloseIpTask, which continues with
                // the default country. Acting here as well would open the next screen twice.
                if (obj != null) {
                    if (obj.has("status")) {
                        if (obj.getString("status").equals("success")) {
                            // A reply whose status is "success" supplies countryCode. Any other
                            // status, or no status at all, falls back to the default country.
                            setCountryConfig(obj.getString("countryCode").toUpperCase());
                        }
                        else
                        {
                            addTemporalLocation(null);
                        }
                    }
                    else
                    {
                        addTemporalLocation(null);
                    }
                }
            } catch (JSONException e) {
                // For example, a successful reply that has no countryCode ends here, and the flow
                // goes on with the default country.
                e.printStackTrace();
                CloseIpTask();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelled when the splash is destroyed, so no next screen is opened.
            ipTask = null;
            Tools.closeLoad();
        }
    }

    /**
     * Posts to the UI thread to clear the task, close the loader and continue with the default
     * country.
     */
    public void CloseIpTask()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ipTask = null;
                Tools.closeLoad();

                addTemporalLocation(null);
            }
        });
    }

    /**
     * Stores the chosen country, or the default when it is null, under countryConfigTemp (not
     * countryConfig). It then opens ConfiguracionInicial and finishes the splash. If serialization
     * fails, no navigation happens.
     */
    public void addTemporalLocation(PaisBean paisTempBean)
    {
        PaisBean paisBean=paisTempBean;

        try {
            if(paisBean==null)
            {
                // Uses the same default values that defaultCountry writes.
                paisBean=new PaisBean();
                paisBean.setIdPais(38);
                paisBean.setNombrePais(getString(R.string.default_country));
                paisBean.setClaveManpower(getString(R.string.default_country_clv));
                paisBean.setLatitud("23.303502");
                paisBean.setLongitud("-101.999999");
            }

            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("countryConfigTemp", ObjectSerializer.serialize(paisBean));
            editor.commit();

            Intent i = new Intent(Splash.this, ConfiguracionInicial.class);
            startActivity(i);
            finish();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        // Pairs with onResume, which sets openApp back to true.
        editor.putBoolean("openApp", false);
        editor.commit();

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Tears down everything that could still act on this activity: the dialog, the Tools
        // alert, the pending delayed step and the IP task. cancel(false) lets doInBackground
        // finish, but then onCancelled runs instead of onPostExecute.
        super.onDestroy();

        if(dialogUbicacion!=null)
        {
            dialogUbicacion.dismiss();
            dialogUbicacion=null;
        }

        Tools.closeAlert();

        if(handler!=null)
        {
            handler.removeCallbacksAndMessages(null);
        }

        if(ipTask!=null)
        {
            ipTask.cancel(false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putBoolean("openApp", true);
        // Records "Splash" as the current screen under the view key.
        editor.putString("view", "Splash");
        editor.commit();

        try
        {
            applicationManpower = (ApplicationManpower) getApplicationContext();
            applicationManpower.setActivity(Splash.this);
            // Fetches the regions and business units on each resume. The region list is what
            // setCountryConfig searches later.
            applicationManpower.getCatRegiones();
            applicationManpower.getUnidadesNegocio();

            if(preferencias.getBoolean("dialogLocation", false))
            {
                applicationManpower.getObtenerSalario();
                applicationManpower.getObtenerAreaInteres();
                applicationManpower.getObtenerDiasLaborar();
                applicationManpower.getObtenerHorario();
                applicationManpower.getObtenerUbicacion();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Every resume posts a new 3500 ms delay before the next screen, dropping one still
        // pending from an earlier resume; handler is cleared when it fires so onDestroy only
        // cancels pending work.
        if(handler!=null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                handler = null;

                // dialogLocation is read when the delay fires, not when it is posted.
                if (preferencias.getBoolean("dialogLocation", false)) {
                    showHome();
                } else {
                    detectLocation();
                }
            }
        }, 3500);
    }
}
