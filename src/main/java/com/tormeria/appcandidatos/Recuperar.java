/*
 * Lets a user request their login credentials by e-mail. The button validates the address, and
 * attemptRemember then starts a RecuperarTask, which sends it through EndPoints in the background.
 * onPostExecute parses the reply with Jsoup and reads the codigo inside
 * enviarCredencialesEmailResponse. A code of 200 shows a confirmation dialog whose button leaves
 * the screen; any other code shows the server's mensaje text. recuperarTask keeps a second request
 * from starting while one is running, and dialogGeneral holds the single dialog that is open.
 */
package com.tormeria.appcandidatos;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Recuperar extends AppCompatActivity {

    private EndPoints httpEndpoints;
    /**
     * Non-null while a request is in flight; attemptRemember returns early while it is set.
     */
    private RecuperarTask recuperarTask = null;
    private EditText remember_email;
    /**
     * At most one dialog is kept here; every path that opens a new one dismisses the old one
     * first.
     */
    private Dialog dialogGeneral = null;
    private Toolbar toolbar;
    private ApplicationManpower applicationManpower = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.recuperar);

        // Registers this screen with the application object before analytics and Tools use it.
        applicationManpower = (ApplicationManpower) getApplicationContext();
        applicationManpower.setActivity(this);

        try {
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Recuperar");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this), Utils.getBusinessLine(this), Utils.getUrl(this), "dataPfsManpowerApp");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText(getString(R.string.remember_tt_bar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        remember_email = (EditText) findViewById(R.id.remember_email);
        // Makes the field focusable on its first touch; returning false lets the normal touch
        // handling still place the cursor and open the keyboard.
        remember_email.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        Button remember_btn = (Button) findViewById(R.id.remember_btn);
        remember_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before validation so error messages and dialogs are not
                // covered.
                Tools.CerrarTeclado(remember_email, Recuperar.this);
                if (Tools.comprobarConexion(Recuperar.this)) {
                    attemptRemember();
                } else {
                    Tools.ErrorConexionInternet(Recuperar.this);
                }
            }
        });
    }

    private void attemptRemember() {
        if (recuperarTask != null) {
            return;
        }
        // Clears a previous error so only the result of this check is shown.
        remember_email.setError(null);

        String email = remember_email.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The empty check comes first, so a blank field shows "required" rather than the
        // invalid-format message.
        if (TextUtils.isEmpty(email)) {
            remember_email.setError(getString(R.string.required));
            focusView = remember_email;
            cancel = true;
        } else if (!Tools.isEmailValid(email)) {
            remember_email.setError(getString(R.string.login_error_invalid_email));
            focusView = remember_email;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The loading indicator shown here is closed in onPostExecute or CloseRecuperarTask.
            Tools.showLoad(this, 1);
            recuperarTask = new RecuperarTask(email);
            recuperarTask.execute((Void) null);
        }
    }

    /**
     * Posts to the UI thread, so the background task can call it; it releases the task and then
     * shows the generic error.
     */
    public void CloseAllError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseRecuperarTask();
                    Tools.ErrorGenerar(Recuperar.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void CloseRecuperarTask() {
        // Runs on the UI thread so the guard and dialog are changed there, whichever thread calls
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recuperarTask = null;
                if (dialogGeneral != null) {
                    dialogGeneral.dismiss();
                    dialogGeneral = null;
                }
                Tools.closeLoad();
                if (!Tools.comprobarConexion(Recuperar.this)) {
                    Tools.ErrorConexionInternet(Recuperar.this);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRetorno = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                bRetorno = true;
                break;
            default:
                bRetorno = super.onOptionsItemSelected(item);
                break;
        }
        return bRetorno;
    }

    private class RecuperarTask extends AsyncTask<Void, Void, String[]> {

        private final String mEmail;
        /**
         * Set only when the reply is non-empty; onPostExecute does nothing while it is null.
         */
        private Document doc = null;
        String html = "";

        RecuperarTask(String email) {
            mEmail = email;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                html = httpEndpoints.getRecuperarContrasenia(mEmail);
                if (html != null && !html.equals("")) {
                    doc = Jsoup.parse(html);
                } else {
                    // doc stays null here, so onPostExecute leaves the error to CloseAllError.
                    CloseAllError();
                    CloseRecuperarTask();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CloseAllError();
                CloseRecuperarTask();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            recuperarTask = null;
            Tools.closeLoad();

            try {
                if (doc != null) {
                    // Only the first matching element is read. Its codigo text must parse as an
                    // integer; empty or non-numeric text throws and ends in the catch with the
                    // generic error.
                    Elements elementEnviarCredencialesEmailResponse = doc.select("enviarCredencialesEmailResponse");
                    if (elementEnviarCredencialesEmailResponse.size() > 0) {
                        String codigo = elementEnviarCredencialesEmailResponse.get(0).getElementsByTag("codigo").text();
                        // For example, codigo "200" shows the fixed confirmation text, while "404"
                        // shows that element's mensaje text.
                        if (Integer.parseInt(codigo) == 200) {

                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }

                            dialogGeneral = Tools.alertOne(Recuperar.this, getString(R.string.remember_alert), getString(R.string.remember_alert_btn), 1);

                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogGeneral != null) {
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }
                                    Tools.closeAlert();
                                    // After the confirmation is dismissed, the user is sent back
                                    // to the previous screen.
                                    onBackPressed();
                                }
                            });
                            dialogGeneral.show();
                        } else {

                            String mensaje = elementEnviarCredencialesEmailResponse.get(0).getElementsByTag("mensaje").text();

                            if (dialogGeneral != null) {
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }

                            dialogGeneral = Tools.alertOne(Recuperar.this, mensaje, getString(R.string.remember_alert_btn), 1);

                            Button btn_uno = (Button) dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogGeneral != null) {
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }
                                    // On a rejected request the dialog only closes, leaving the
                                    // user here to correct the address.
                                    Tools.closeAlert();
                                }
                            });
                            dialogGeneral.show();
                        }
                    } else {
                        // A reply without the expected element is handled as a generic failure.
                        Tools.ErrorGenerar(Recuperar.this);
                        CloseRecuperarTask();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tools.ErrorGenerar(Recuperar.this);
                CloseRecuperarTask();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation runs the same cleanup, so the guard and loading indicator are released.
            CloseRecuperarTask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving, then plays the custom exit animation.
        Tools.CerrarTeclado(remember_email, this);
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
