/*
 * Signs a candidate in with a user name and password or through a Facebook, Google or LinkedIn
 * account, and on success stores the user in ApplicationManpower and opens Home. Password sign-in
 * runs from attemptLogin into LoginTask, which calls EndPoints.getLogin off the main thread and
 * parses the reply with Jsoup. Each social provider yields an email address, and often a photo URL
 * kept in profileUrl; successLoginSN hands the email to SocialNetworkLoginTask, which looks the
 * candidate up by email. onActivityResult routes each provider's returned result by request code.
 * After the email is read, the Facebook login is logged out, Google access is revoked when the
 * client is connected, and the LinkedIn session is cleared.
 */
package com.tormeria.appcandidatos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISession;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.FBPrefUtil;
import com.tormeria.manpowerlib.TextViewLinkHandler;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.util.Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Login extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Application object shared across screens; onCreate registers this activity with it, and both
     * login tasks store the signed-in UsuarioBean in it.
     */
    ApplicationManpower applicationManpower = null;
    /**
     * The one alert this screen currently holds; every new alert dismisses the previous one first,
     * and CloseLoginTask or the alert's own button dismisses and nulls it.
     */
    private Dialog dialogGeneral = null;
    /**
     * Non-null while a password login runs; attemptLogin starts a new LoginTask only when this is
     * null, and onPostExecute or CloseLoginTask resets it.
     */
    private LoginTask loginTask = null;
    /**
     * Server client used by both tasks from their background threads.
     */
    private EndPoints httpEndpoints = null;
    private SocialNetworkLoginTask socialNetworkLoginTask = null;
    private Toolbar toolbar;
    /**
     * Filled by setUpdateState, which onCreate calls, so the LinkedIn callbacks below can clear
     * the session through it.
     */
    LISessionManager sessionManager;
    private EditText login_user, login_password;
    private LoginButton loginButton;

    /**
     * Receives Facebook results that onActivityResult forwards and passes them to the callback
     * registered on loginButton.
     */
    private CallbackManager callbackManager;
    private FBPrefUtil fbPrefUtil;
    /**
     * Request code for the Google sign-in screen; onActivityResult matches it to take the Google
     * path.
     */
    private static final int GL_SIGN_IN = 9001;
    /**
     * Request code that onActivityResult matches to hand a result to LISessionManager instead of
     * the Facebook callback manager.
     */
    private static final int LN_SIGN_IN = 3672;
    private GoogleApiClient mGoogleApiClient;

    /**
     * LinkedIn profile query; setUpdateState reads the pictureUrl and emailAddress keys from its
     * reply.
     */
    private static final String topCardUrl = "https://api.linkedin.com/v1/people/~:(id," +
            "first-name," +
            "last-name," +
            "email-address," +
            "picture-url," +
            "location)";

    /**
     * LinkedIn attempts in the current round; onClickLinkedIn increments it, and it returns to 0
     * after a success or after the final failure.
     */
    private  int count = 0;

    /**
     * Photo URL from the last social sign-in, empty when none was found; each provider resets it
     * before filling it, and SocialNetworkLoginTask downloads it only when it is non-blank after a
     * match.
     */
    String profileUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // The cast needs the app's application class to be ApplicationManpower, otherwise it
        // throws ClassCastException.
        applicationManpower = (ApplicationManpower) getApplicationContext();
        applicationManpower.setActivity(this);
        // Analytics errors are caught and printed so the screen still builds.
        try {
            Tracker mTracker = applicationManpower.getDefaultTracker();
            mTracker.setScreenName("Login");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Built from values Utils returns for this context, plus the same preferences name the
        // tasks open later for registerApp and localFavorites.
        httpEndpoints = new EndPoints(this, Utils.getToken(this), Utils.getUser(this), Utils.getPassword(this),
                Utils.getBusinessLine(this),Utils.getUrl(this),"dataPfsManpowerApp");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is shown in the toolbar's own TextView, so the default action bar title is
        // hidden below to avoid showing it twice.
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText(getString(R.string.login_tt_bar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // When a valid LinkedIn session already exists as the screen opens, this fetches the
        // profile and starts the social login at once; otherwise it does nothing.
        setUpdateState();

        /*Facebook*/
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // The callback manager must exist before loginButton registers its callback below;
        // fbPrefUtil is used to clear the stored token on cancel or error.
        callbackManager = CallbackManager.Factory.create();
        fbPrefUtil = new FBPrefUtil(this);


        /*Google*/
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The options ask Google for the email; enableAutoManage ties the client's connection to
        // this activity's lifecycle and reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this )
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        TextView login_tt_remember = (TextView) findViewById(R.id.login_tt_remember);
        // The string resource is parsed as HTML so it can hold a link; the handler ignores the
        // link's URL and always opens Recuperar after closing the keyboard.
        login_tt_remember.setText(Html.fromHtml(getString(R.string.login_btn_remenber)),
                TextView.BufferType.SPANNABLE);
        login_tt_remember.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                Tools.CerrarTeclado(login_user,Login.this);
                Intent i = new Intent(Login.this, Recuperar.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        login_user = (EditText) findViewById(R.id.login_user);
        // Returning false leaves the touch unconsumed, so after enableEditText makes the field
        // focusable it still gets its normal focus and cursor handling.
        login_user.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                enableEditText();
                return false;
            }
        });

        login_password = (EditText) findViewById(R.id.login_password);
        login_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                enableEditText();
                return false;
            }
        });
        // Submits when the IME action id is R.id.login or IME_NULL; any other action returns false
        // and keeps the default behaviour.
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        Button login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // The Facebook button is restyled with the app icon and vertical padding and asks only for
        // the public_profile and email read permissions.
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                R.drawable.ico_facebook_), null, null, null);
        loginButton.setPadding(0, getResources().getDimensionPixelOffset(
                R.dimen.padding_top_bottom), 0, getResources().getDimensionPixelOffset(
                R.dimen.padding_top_bottom));
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a Facebook login, a Graph "me" request asks for name, email and a large
                // picture; the callback runs when the reply arrives.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    profileUrl = "";
                                    // Each branch below calls deleteAccessToken, so the Facebook
                                    // login is never kept; only a reply with an email goes on to
                                    // successLoginSN, and the picture URL is read first so that
                                    // task can use it.
                                    if (object != null) {
                                        if (object.has("picture")) {
                                            // The picture arrives nested as picture.data.url, the
                                            // shape the picture.type(large) field in the request
                                            // produces.
                                            profileUrl = object.getJSONObject("picture").getJSONObject("data")
                                                    .getString("url");
                                        }
                                        if (object.has("email")){
                                            String email = object.getString("email");
                                            deleteAccessToken();
                                            successLoginSN(email);
                                        }else{
                                            deleteAccessToken();
                                            Tools.ErrorGenerar(Login.this);
                                        }
                                    }else{
                                        deleteAccessToken();
                                        Tools.ErrorGenerar(Login.this);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    deleteAccessToken();
                                    Tools.ErrorGenerar(Login.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    deleteAccessToken();
                                    Tools.ErrorGenerar(Login.this);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login clears the stored token and shows no message.
                fbPrefUtil.clearToken();
            }

            @Override
            public void onError(FacebookException e) {
                // On error the failure is reported through Tools.ErrorGenerar and the stored token
                // is cleared as on cancel.
                e.printStackTrace();
                Tools.ErrorGenerar(Login.this);
                fbPrefUtil.clearToken();
            }
        });

        Button signInButton = (Button) findViewById(R.id.login_google);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Google flow starts only when Tools.comprobarConexion returns true;
                // profileUrl is reset so an earlier provider's photo is not reused, and the result
                // comes back to onActivityResult under GL_SIGN_IN.
                if (Tools.comprobarConexion(Login.this)) {
                    profileUrl = "";
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, GL_SIGN_IN);
                }else {
                    Tools.ErrorConexionInternet(Login.this);
                }
            }
        });

        Button liLoginButton = (Button)findViewById(R.id.login_li_button);
        liLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LinkedIn sign-in uses the same connection check as Google before calling
                // onClickLinkedIn.
                if (Tools.comprobarConexion(Login.this)) {
                    onClickLinkedIn();
                }else {
                    Tools.ErrorConexionInternet(Login.this);
                }
            }
        });
    }

    public void onClickLinkedIn(){
        // Trace: the first click makes count 1; a failed auth sees 1 < 2 and retries one second
        // later, making count 2; a second failure takes the else branch, resets count to 0 and
        // reports the error.
        count++;
        LISessionManager.getInstance(getApplicationContext()).init(Login.this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                profileUrl = "";
                count = 0;
                Tools.closeLoad();
                setUpdateState();
            }
            @Override
            public void onAuthError(LIAuthError error) {
                // The session is cleared before a retry so the next init starts without it.
                sessionManager.clearSession();
                // retry the LinkedIn sign-in once before giving up
                if (count < 2){
                    Tools.showLoad(Login.this, 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onClickLinkedIn();
                        }
                    }, 1000);
                }else{
                    Tools.closeLoad();
                    count = 0;
                    Tools.ErrorGenerar(Login.this);
                }
            }

        }, true);
    }

    /**
     * Makes both fields focusable; the touch listeners call it before the touch is handled.
     */
    public void enableEditText(){
        login_user.setFocusable(true);
        login_user.setFocusableInTouchMode(true);
        login_password.setFocusable(true);
        login_password.setFocusableInTouchMode(true);
    }

    /**
     * Works only when no LoginTask is active, so taps or Enter presses while a request is running
     * just close the keyboard.
     */
    private void attemptLogin() {
       Tools.CerrarTeclado(login_password,this);
       if (loginTask == null) {
            login_user.setError(null);
            login_password.setError(null);

            String email= login_user.getText().toString();
            String password = login_password.getText().toString();

            boolean cancel = false;
            View focusView = null;
            // Checks stop at the first failure, so only one field shows an error and gets focus;
            // for example an empty user name hides a too-short password until the name is filled
            // in.
            if (TextUtils.isEmpty(email)) {
                login_user.setError(getString(R.string.required));
                focusView = login_user;
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                login_password.setError(getString(R.string.required));
                focusView = login_password;
                cancel = true;
            } else if (!isPasswordValid(password)) {
                login_password.setError(getString(R.string.login_error_invalid_password));
                focusView = login_password;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                // The loading indicator shown here is closed by LoginTask.onPostExecute or by
                // CloseLoginTask.
                if(Tools.comprobarConexion(this)){
                    Tools.showLoad(this, 1);
                    loginTask = new LoginTask(email, password);
                    loginTask.execute((Void) null);
                }else{
                    Tools.ErrorConexionInternet(this);
                }
            }
        }
    }

    /**
     * Needs more than four characters: "abcd" (length 4) fails, "abcde" (length 5) passes; there
     * is no other rule.
     */
    private boolean isPasswordValid(String password) {
        return password.length()>4;
    }

    /**
     * Either task calls this from its background thread; it resets the screen through
     * CloseLoginTask and then calls Tools.ErrorGenerar, all on the UI thread.
     */
    public void CloseAllError(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    CloseLoginTask();
                    Tools.ErrorGenerar(Login.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears both task references so a new login can start, dismisses any alert and the loading
     * indicator, and calls Tools.ErrorConexionInternet when Tools.comprobarConexion returns false.
     */
    public void CloseLoginTask(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginTask = null;
                socialNetworkLoginTask = null;
                if (dialogGeneral != null){
                    dialogGeneral.dismiss();
                    dialogGeneral = null;
                }
                Tools.closeLoad();
                if (!Tools.comprobarConexion(Login.this)){
                    Tools.ErrorConexionInternet(Login.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GL_SIGN_IN goes to Google parsing, LN_SIGN_IN to the LinkedIn session manager, and any
        // other code to the Facebook callback manager, which is how loginButton's result reaches
        // its callback; super is called only on the Google branch.
        if (requestCode == GL_SIGN_IN) {
            super.onActivityResult(requestCode, resultCode, data);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }else{
            if (requestCode == LN_SIGN_IN) {
                LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
            }else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Initializes the Facebook SDK again and then drops the current Facebook login; the Graph
     * callback calls it on every outcome.
     */
    public void deleteAccessToken() {
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        LoginManager.getInstance().logOut();
    }

    private void signOutGoogle() {
        // Revokes this app's Google access only when the client is connected; otherwise nothing
        // happens, and the result callback ignores the returned status.
        if(mGoogleApiClient.isConnected())
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                });
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google sign-in ends here with no message; the photo is kept only
        // when non-blank, and a non-blank email starts the server lookup before access is revoked.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            profileUrl = "";
            if (acct.getPhotoUrl()!=null && !acct.getPhotoUrl().toString().trim().equals(""))
                profileUrl = acct.getPhotoUrl().toString();
            if (!acct.getEmail().trim().equals("")) {
                successLoginSN(acct.getEmail());
                signOutGoogle();
            }else {
                Tools.ErrorGenerar(this);
            }
        }
    }


    /**
     * Also refreshes sessionManager; with a valid session it requests the LinkedIn profile, reads
     * photo and email from the reply, and clears the session on each outcome except an API error.
     */
    private void setUpdateState() {
        sessionManager = LISessionManager.getInstance(getApplicationContext());
        LISession session = sessionManager.getSession();
        boolean accessTokenValid = session.isValid();
        if(accessTokenValid) {
            APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
            apiHelper.getRequest(this, topCardUrl, new ApiListener() {
                @Override
                public void onApiSuccess(ApiResponse s) {
                    try {
                        JSONObject profile =  s.getResponseDataAsJson();
                        profileUrl = "";
                        // The photo is taken first so SocialNetworkLoginTask can download it after
                        // a match.
                        if(profile.has("pictureUrl"))
                            profileUrl = profile.getString("pictureUrl");
                        if(profile.has("emailAddress")){
                            successLoginSN(profile.getString("emailAddress"));
                            sessionManager.clearSession();
                        }else{
                            sessionManager.clearSession();
                            Tools.ErrorGenerar(Login.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sessionManager.clearSession();
                        Tools.ErrorGenerar(Login.this);
                    }
                }

                @Override
                public void onApiError(LIApiError LIApiError) {
                    Tools.ErrorGenerar(Login.this);
                }
            });
        }
    }

    /**
     * Requests the basic profile and email address permissions whose fields the profile query in
     * setUpdateState reads.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * The auto-managed Google client calls this when it cannot connect; the screen only reports
     * through Tools.ErrorGenerar.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Tools.ErrorGenerar(Login.this);
    }

    /**
     * Restyles the first TextView child of a Google SignInButton with a leading space, 16sp text,
     * left and vertically centred gravity and left padding; the loop returns after that first
     * match, so later TextView children stay as they are.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(" " + buttonText);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tv.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_drawable), 0, 0, 0);
                return;
            }
        }
    }

    /**
     * Shared by all three providers: a blank email only triggers the error call; otherwise it
     * shows loading and starts a SocialNetworkLoginTask, whose onPostExecute closes the indicator.
     */
    public void successLoginSN(String email){
       if (!email.trim().equals("")) {
            Tools.showLoad(this, 1);
            socialNetworkLoginTask = new SocialNetworkLoginTask(email);
            socialNetworkLoginTask.execute((Void) null);
        }else {
            Tools.ErrorGenerar(this);
        }
    }


    /**
     * The toolbar up arrow behaves like Back, so it gets the same keyboard closing and transition;
     * other items go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled= super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed before leaving, and the transition is set after
        // super.onBackPressed so it applies to the closing screen.
        Tools.CerrarTeclado(login_user,this);
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
    /**
     * Looks up the candidate by the email a social provider returned; doInBackground only fetches
     * and parses, and all UI and state changes happen in onPostExecute on the main thread. The
     * result is always null; the parsed page is kept in doc instead.
     */
    private class SocialNetworkLoginTask extends AsyncTask<Void, Void, String[]> {
        private Document doc = null;
        String mEmail = "";
        SocialNetworkLoginTask(String email) {
            mEmail = email;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                String html = httpEndpoints.getConsultaDatos(mEmail);
                // A null or empty reply leaves doc null and reports through CloseAllError, which
                // posts its work to the UI thread.
                if (html != null && !html.equals("")){
                    doc = Jsoup.parse(html);
                }else{
                    CloseAllError();
                }
            }catch (Exception e){
                e.printStackTrace();
                CloseAllError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            // The task reference and the loading indicator are cleared before anything else, so
            // even a parsing error leaves the screen ready for another attempt.
            socialNetworkLoginTask = null;
            Tools.closeLoad();
            try {
                // doc stays null only when the request failed, which CloseAllError has reported.
                if(doc != null){
                    // Only the first matching element is read; no element, or one with a blank
                    // id_usuario, means no candidate for that email and shows the login_sn_alert
                    // dialog.
                    Elements elementRespuesta =  doc.select("datosPerCandidatoByEmail_candidato");
                    if (elementRespuesta.size() > 0) {
                        String id_usuario = elementRespuesta.get(0).getElementsByTag("id_usuario").text();
                        String nombre = elementRespuesta.get(0).getElementsByTag("nombre").text();
                        String apellido_paterno = elementRespuesta.get(0).getElementsByTag("apellido_paterno").text();
                        String apellido_materno = elementRespuesta.get(0).getElementsByTag("apellido_materno").text();
                        String email = elementRespuesta.get(0).getElementsByTag("email").text();
                        String usuario = elementRespuesta.get(0).getElementsByTag("usuario").text();
                        String telefono = elementRespuesta.get(0).getElementsByTag("telefono").text();
                        String celular = elementRespuesta.get(0).getElementsByTag("celular").text();
                        String curp = elementRespuesta.get(0).getElementsByTag("curp").text();
                        String rfc = elementRespuesta.get(0).getElementsByTag("rfc").text();
                        String nss = elementRespuesta.get(0).getElementsByTag("nss").text();
                        if (!id_usuario.trim().equals("")) {
                            UsuarioBean usuarioBean = new UsuarioBean();
                            usuarioBean.setIdUsuario(id_usuario);
                            usuarioBean.setNombre(nombre);
                            usuarioBean.setApellidoPaterno(apellido_paterno);
                            usuarioBean.setApellidoMaterno(apellido_materno);
                            usuarioBean.setEmail(email);
                            usuarioBean.setUsuario(usuario);
                            usuarioBean.setTelefono(telefono);
                            usuarioBean.setCelular(celular);
                            usuarioBean.setCURP(curp);
                            usuarioBean.setRFC(rfc);
                            usuarioBean.setNSS(nss);
                            applicationManpower.setUsuario(usuarioBean);
                            // Favorites stored before sign-in go to registerLocalFavorites under
                            // the numeric user id, then are emptied and registerApp is set; commit
                            // writes synchronously before Home opens. A non-numeric id_usuario
                            // makes parseInt throw and ends in the catch below.
                            SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                            applicationManpower.registerLocalFavorites(Integer.parseInt(id_usuario), preferencias.getString("localFavorites", ""));
                            SharedPreferences.Editor editor = preferencias.edit();
                            editor.putBoolean("registerApp", true);
                            editor.putString("localFavorites", "");
                            editor.commit();
                            // The photo download starts only when a provider supplied a URL.
                            if (!profileUrl.trim().equals(""))
                                applicationManpower.downloadImageProfile(profileUrl);
                            // CLEAR_TOP together with finishAffinity ends this task's activities,
                            // so Back from Home does not return to the login flow.
                            Intent intentActividad =  new Intent(Login.this, Home.class);
                            intentActividad.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentActividad);
                            finishAffinity();
                        }else{
                            // With no match the stored photo URL is dropped so a later sign-in
                            // does not reuse it.
                            profileUrl = "";
                            if (dialogGeneral != null){
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }
                            dialogGeneral = Tools.alertOne(Login.this, getString(R.string.login_sn_alert), getString(R.string.login_sn_alert_btn), 1);
                            Button btn_uno = (Button)dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialogGeneral != null){
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }
                                    Tools.closeAlert();
                                }
                            });
                            dialogGeneral.show();
                        }
                    }else{
                        profileUrl = "";
                        if (dialogGeneral != null){
                            dialogGeneral.dismiss();
                            dialogGeneral = null;
                        }
                        dialogGeneral = Tools.alertOne(Login.this, getString(R.string.login_sn_alert), getString(R.string.login_sn_alert_btn), 1);
                        Button btn_uno = (Button)dialogGeneral.findViewById(R.id.btn_one);
                        btn_uno.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialogGeneral != null){
                                    dialogGeneral.dismiss();
                                    dialogGeneral = null;
                                }
                                Tools.closeAlert();
                            }
                        });
                        dialogGeneral.show();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Tools.ErrorGenerar(Login.this);
                CloseLoginTask();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task resets the screen the same way an error does.
            CloseLoginTask();
        }
    }

    /**
     * Password login, built like SocialNetworkLoginTask but expecting loginUsuarioResponse with a
     * codigo; it does not set CURP, RFC or NSS and downloads no photo.
     */
    private class LoginTask extends AsyncTask<Void, Void, String[]> {
        private Document doc = null;
        String mUsuario = "";
        String mPassword = "";
        LoginTask(String usuario, String password) {
            mUsuario = usuario;
            mPassword = password;

        }

        @Override
        protected String[] doInBackground(Void... params) {
    		try {
    			// A null or empty reply leaves doc null and reports through CloseAllError, the
    			// same as the social lookup.
    			String html = httpEndpoints.getLogin(mUsuario, mPassword);
                if (html != null && !html.equals("")){
                    doc = Jsoup.parse(html);
                }else{
                    CloseAllError();
                }
    		}catch (Exception e){
    			e.printStackTrace();
                CloseAllError();
    		}
    		return null;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            loginTask = null;
            Tools.closeLoad();
            try {
                // doc stays null only when the request failed, which CloseAllError has reported.
                if(doc != null){
                    // Three outcomes: codigo 200 with a non-blank id signs in; codigo 200 with a
                    // blank id shows login_sn_alert; any other code shows the server's own
                    // mensaje. A codigo that is not an integer, such as an empty tag, makes
                    // parseInt throw and lands in the catch.
                    Elements elementRespuesta =  doc.select("loginUsuarioResponse");
                    if (elementRespuesta.size() > 0) {
                        String codigo = elementRespuesta.get(0).getElementsByTag("codigo").text();
                        if (Integer.parseInt(codigo) == 200) {
                            String id_usuario = elementRespuesta.get(0).getElementsByTag("id_usuario").text();
                            String nombre = elementRespuesta.get(0).getElementsByTag("nombre").text();
                            String apellido_paterno = elementRespuesta.get(0).getElementsByTag("apellido_paterno").text();
                            String apellido_materno = elementRespuesta.get(0).getElementsByTag("apellido_materno").text();
                            String email = elementRespuesta.get(0).getElementsByTag("email").text();
                            String usuario = elementRespuesta.get(0).getElementsByTag("usuario").text();
                            String telefono = elementRespuesta.get(0).getElementsByTag("telefono").text();
                            String celular = elementRespuesta.get(0).getElementsByTag("celular").text();
                            if (!id_usuario.trim().equals("")) {
                                UsuarioBean usuarioBean = new UsuarioBean();
                                usuarioBean.setIdUsuario(id_usuario);
                                usuarioBean.setNombre(nombre);
                                usuarioBean.setApellidoPaterno(apellido_paterno);
                                usuarioBean.setApellidoMaterno(apellido_materno);
                                usuarioBean.setEmail(email);
                                usuarioBean.setUsuario(usuario);
                                usuarioBean.setTelefono(telefono);
                                usuarioBean.setCelular(celular);
                                applicationManpower.setUsuario(usuarioBean);
                                // Same favorites handover and registerApp flag as the social path,
                                // and a non-numeric id_usuario likewise ends in the catch.
                                SharedPreferences preferencias = getSharedPreferences("dataPfsManpowerApp", Context.MODE_PRIVATE);
                                applicationManpower.registerLocalFavorites(Integer.parseInt(id_usuario), preferencias.getString("localFavorites", ""));
                                SharedPreferences.Editor editor = preferencias.edit();
                                editor.putBoolean("registerApp", true);
                                editor.putString("localFavorites", "");
                                editor.commit();
                                Intent intentActividad =  new Intent(Login.this, Home.class);
                                intentActividad.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentActividad);
                                finishAffinity();
                            }else{
                                if (dialogGeneral != null){
                                    dialogGeneral.dismiss();
                                    dialogGeneral = null;
                                }
                                dialogGeneral = Tools.alertOne(Login.this, getString(R.string.login_sn_alert), getString(R.string.login_sn_alert_btn), 1);
                                Button btn_uno = (Button)dialogGeneral.findViewById(R.id.btn_one);
                                btn_uno.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialogGeneral != null){
                                            dialogGeneral.dismiss();
                                            dialogGeneral = null;
                                        }
                                        Tools.closeAlert();
                                    }
                                });
                                dialogGeneral.show();
                            }
                        }else{
                            // The server's message text is shown as-is, with the
                            // remember_alert_btn label on the single button.
                            String mensaje = elementRespuesta.get(0).getElementsByTag("mensaje").text();
                            if (dialogGeneral != null){
                                dialogGeneral.dismiss();
                                dialogGeneral = null;
                            }
                            dialogGeneral = Tools.alertOne(Login.this, mensaje, getString(R.string.remember_alert_btn), 1);
                            Button btn_uno = (Button)dialogGeneral.findViewById(R.id.btn_one);
                            btn_uno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialogGeneral != null){
                                        dialogGeneral.dismiss();
                                        dialogGeneral = null;
                                    }
                                    Tools.closeAlert();
                                }
                            });
                            dialogGeneral.show();
                        }
                    }else{
                        // A reply without loginUsuarioResponse reports the error and resets the
                        // screen.
                        Tools.ErrorGenerar(Login.this);
                        CloseLoginTask();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Tools.ErrorGenerar(Login.this);
                CloseLoginTask();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task resets the screen the same way an error does.
            CloseLoginTask();
        }
    }
}
