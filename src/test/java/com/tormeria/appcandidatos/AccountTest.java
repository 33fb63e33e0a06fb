/*
 * Robolectric tests that drive the login, recovery, registration and drawer screens by typing into
 * their fields and clicking their buttons. They then check what the app stored in its preferences,
 * which screen it started and which alert or toast it showed. Every test starts from setUp's
 * backend and Colombian configuration. The social sign-ins pick their account through the
 * stubs.account system properties, which tearDown clears. Asynchronous answers are awaited with
 * AppHost.waitUntil, and fixed scheduler advances are used only where a test has to show that
 * nothing happens.
 */
package com.tormeria.appcandidatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.sun.net.httpserver.HttpServer;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.Tools;
import com.tormeria.support.AppHost;
import com.tormeria.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in (own account, Facebook, Google, LinkedIn), recover the password, register, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The email the tests treat as a registered candidate; the unknown-email test uses another
     * address to get the not-registered alert.
     */
    private static final String EMAIL = "candidato@example.com";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the backend and Colombia chosen; the
        // country-38 test switches country itself.
        AppHost.backend();
        AppHost.chooseColombia();
    }

    @After
    public void tearDown() {
        // Cleared even after a failed test, because system properties outlive a single test in the
        // same JVM and would hand the next social login an account.
        System.clearProperty("stubs.account");
        System.clearProperty("stubs.account.photo");
    }

    private Login login() {
        // setup() takes the screen through create, start and resume, so its views exist when a
        // test types into them.
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void assertOpensHome(Activity from) {
        // The login answer arrives asynchronously, so this waits until some activity has started
        // before checking which one it was.
        AppHost.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), AppHost.nextStarted(from).getComponent().getClassName());
        // Being logged in means the registerApp flag is set and the stored user is candidate 1001.
        assertTrue(AppHost.prefs().getBoolean("registerApp", false));
        assertEquals("1001", ((UsuarioBean) AppHost.read("dataUserManpower")).getIdUsuario());
    }

    @Test
    public void loginOpensHomeForTheCandidateAndSendsTheGuestFavourites() throws Exception {
        // Seeds one guest favourite, vacancy 503, before logging in.
        AppHost.prefs().edit().putString("localFavorites", "503").commit();
        Login login = login();
        type(login, R.id.login_user, "candidato1");
        type(login, R.id.login_password, "Secreto123");
        login.findViewById(R.id.login_btn).performClick();
        assertOpensHome(login);
        // After login the key still exists but holds the empty string, so the guest list is empty
        // rather than missing.
        assertEquals("", AppHost.prefs().getString("localFavorites", null));

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        assertEquals("Laura Gómez Pérez", ((TextView) nav.getHeaderView(0).findViewById(R.id.menu_name_user)).getText().toString().trim());
        assertTrue(nav.getMenu().findItem(R.id.nav_close).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_login).isVisible());
        // Waits until the home screen has recorded the country of origin, CO under setUp's choice,
        // before asking the backend directly.
        AppHost.waitUntil(() -> "CO".equals(AppHost.prefs().getString("countryOrigin", "")));
        // A client built from the same settings the app uses, so it reaches the same backend and
        // preferences.
        EndPoints endPoints = new EndPoints(home, Utils.getToken(home), Utils.getUser(home), Utils.getPassword(home),
                Utils.getBusinessLine(home), Utils.getUrl(home), AppHost.PREFS);
        // Polls until vacancy 503 appears among user 1001's favourites, showing that login sent
        // the guest favourite to the account.
        AppHost.waitUntil(() -> endPoints.getConsultasVacantesFavoritasJson(1001, 1).contains("\"id_vacante\":\"503\""));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndShowsTheBackendsMessageForAWrongPassword() {
        Login login = login();
        login.findViewById(R.id.login_btn).performClick();
        // With both fields empty the click only marks the user field as required.
        assertEquals(login.getString(R.string.required), ((EditText) login.findViewById(R.id.login_user)).getError().toString());

        type(login, R.id.login_user, "candidato1");
        type(login, R.id.login_password, "Equivocada1");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.waitUntil(() -> AppHost.alert() != null);
        // The alert shows the backend's own wording rather than a string resource, so this literal
        // has to match the backend's message.
        assertEquals("Usuario o contraseña incorrectos.", AppHost.alert());
        // A refused password leaves the registerApp flag unset.
        assertFalse(AppHost.prefs().getBoolean("registerApp", false));
    }

    @Test
    public void facebookLogsTheCandidateInByEmailAndKeepsThePicture() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the photo
        // address.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Serves the app's own avatar PNG, so the downloaded picture holds bytes that decode into
        // a Bitmap.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/avatar.png").toPath());
        pictures.createContext("/foto.png", exchange -> {
            // The exact byte count is sent as the content length before the body is written and
            // the exchange closed.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        pictures.start();
        try {
            System.setProperty("stubs.account", EMAIL);
            System.setProperty("stubs.account.photo", "http://localhost:" + pictures.getAddress().getPort() + "/foto.png");
            Login login = login();
            // The stubbed account supplies both the email and the photo address for this sign-in.
            login.findViewById(R.id.login_button).performClick();
            assertOpensHome(login);
            // The picture is saved after Home starts, so the test waits for the local file instead
            // of checking it at once.
            AppHost.waitUntil(() -> Tools.getLocalFile(login) != null);
        } finally {
            // Stops the server even when an assertion fails, releasing its port and thread.
            pictures.stop(0);
        }
    }

    @Test
    public void googleLogsTheCandidateInThroughTheSignInScreen() {
        System.setProperty("stubs.account", EMAIL);
        Login login = login();
        login.findViewById(R.id.login_google).performClick();
        // The sign-in intent runs in its own Robolectric activity, and its result is handed back
        // to Login, the same round trip a device would make.
        Intent signIn = AppHost.nextStarted(login);
        Activity screen = Robolectric.buildActivity(com.google.android.gms.auth.api.signin.SignInActivity.class, signIn).setup().get();
        shadowOf(login).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertOpensHome(login);
    }

    @Test
    public void linkedInLogsTheCandidateIn() {
        System.setProperty("stubs.account", EMAIL);
        Login login = login();
        login.findViewById(R.id.login_li_button).performClick();
        // Here the click alone reaches Home, with no screen in between.
        assertOpensHome(login);
    }

    @Test
    public void socialLoginWithAnUnknownEmailSaysNotRegisteredAndWithNoAccountLogsNobodyIn() {
        System.setProperty("stubs.account", "desconocido@example.com");
        Login login = login();
        login.findViewById(R.id.login_button).performClick();
        AppHost.waitUntil(() -> AppHost.alert() != null);
        assertEquals(login.getString(R.string.login_sn_alert), AppHost.alert());
        // Closes the alert before the second half of the test.
        AppHost.tapAlertButton(R.id.btn_one);

        // With no account property set, neither the Facebook click nor the LinkedIn click has a
        // user to log in.
        System.clearProperty("stubs.account");
        login.findViewById(R.id.login_button).performClick();
        login.findViewById(R.id.login_li_button).performClick();
        // Advances 2500 ms of scheduler time so any delayed start would already have happened; the
        // checks then show that none did.
        AppHost.advance(2500);
        assertNull(AppHost.nextStarted(login));
        assertFalse(AppHost.prefs().getBoolean("registerApp", false));
    }

    @Test
    public void recoveryAnswersByWhetherTheEmailExistsAndRefusesAMalformedOne() {
        Recuperar recuperar = Robolectric.buildActivity(Recuperar.class).setup().get();
        // Counts the mails already sent, so the later checks only measure this test's clicks.
        int sent = AppHost.backend().getCorreosEnviados().size();
        type(recuperar, R.id.remember_email, "no-es-correo");
        recuperar.findViewById(R.id.remember_btn).performClick();
        // Lets queued work run before asserting that no mail went out for the malformed address.
        AppHost.settle();
        assertEquals(recuperar.getString(R.string.login_error_invalid_email), ((EditText) recuperar.findViewById(R.id.remember_email)).getError().toString());
        assertEquals(sent, AppHost.backend().getCorreosEnviados().size());

        type(recuperar, R.id.remember_email, "nadie@example.com");
        recuperar.findViewById(R.id.remember_btn).performClick();
        // An unregistered address gets the backend's own message, matched literally.
        AppHost.waitUntil(() -> "El correo no está registrado.".equals(AppHost.alert()));
        AppHost.tapAlertButton(R.id.btn_one);

        type(recuperar, R.id.remember_email, EMAIL);
        recuperar.findViewById(R.id.remember_btn).performClick();
        AppHost.waitUntil(() -> recuperar.getString(R.string.remember_alert).equals(AppHost.alert()));
        // Only the registered address adds exactly one mail.
        assertEquals(sent + 1, AppHost.backend().getCorreosEnviados().size());
    }

    /**
     * Fills every field with valid values and turns both switches on, so a test can spoil one
     * field at a time.
     */
    private static void fill(Registro registro, String user, String email) {
        type(registro, R.id.register_user, user);
        type(registro, R.id.register_name, "Camilo");
        type(registro, R.id.register_last_name, "Rojas");
        type(registro, R.id.register_last_name_m, "Vega");
        type(registro, R.id.register_email, email);
        type(registro, R.id.register_phone, "6017654321");
        type(registro, R.id.register_cellphone, "573109876543");
        type(registro, R.id.register_password, "Clave12345");
        type(registro, R.id.register_password_conf, "Clave12345");
        ((SwitchButton) registro.findViewById(R.id.register_accept)).setChecked(true);
        ((SwitchButton) registro.findViewById(R.id.register_accept_privacy)).setChecked(true);
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // null means the field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void registrationValidatesTheForm() {
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        registro.findViewById(R.id.register_btn).performClick();
        // An empty form marks the name field as required and also shows the general register_error
        // toast.
        assertEquals(registro.getString(R.string.required), error(registro, R.id.register_name));
        assertEquals(registro.getString(R.string.register_error), AppHost.toast());

        // The username "corto" trips the size error and "sin-arroba" has no @.
        fill(registro, "corto", "sin-arroba");
        // A confirmation that differs from the password puts the mismatch error on the
        // confirmation field.
        type(registro, R.id.register_password_conf, "Otra12345");
        ((SwitchButton) registro.findViewById(R.id.register_accept_privacy)).setChecked(false);
        registro.findViewById(R.id.register_btn).performClick();
        AppHost.settle();
        assertEquals(registro.getString(R.string.register_error_usuario_size), error(registro, R.id.register_user));
        assertEquals(registro.getString(R.string.login_error_invalid_email), error(registro, R.id.register_email));
        assertEquals(registro.getString(R.string.register_error_password), error(registro, R.id.register_password_conf));

        fill(registro, "camilo_rv", "camilo@example.com");
        // "Corta1" keeps both passwords equal but fails the password length rule, and that error
        // lands on the password field.
        type(registro, R.id.register_password, "Corta1");
        type(registro, R.id.register_password_conf, "Corta1");
        ((SwitchButton) registro.findViewById(R.id.register_accept_privacy)).setChecked(false);
        registro.findViewById(R.id.register_btn).performClick();
        AppHost.settle();
        assertEquals(registro.getString(R.string.register_error_password_size), error(registro, R.id.register_password));
        // No alert at all shows that validation refused the form before any request.
        assertNull(AppHost.alert());
    }

    @Test
    public void registrationCreatesACandidateWhoCanLogInAndATakenUserGetsTheBackendsMessageAndAFailedRetryOnlyTheError() {
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        fill(registro, "camilo_rojas", "camilo.rojas@example.com");
        registro.findViewById(R.id.register_btn).performClick();
        // A new candidate gets the register_alert confirmation, which is closed before logging in.
        AppHost.waitUntil(() -> registro.getString(R.string.register_alert).equals(AppHost.alert()));
        AppHost.tapAlertButton(R.id.btn_one);

        Login login = login();
        type(login, R.id.login_user, "camilo_rojas");
        type(login, R.id.login_password, "Clave12345");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The stored name is the one typed in fill, showing that the account was created from this
        // form.
        assertEquals("Camilo", ((UsuarioBean) AppHost.read("dataUserManpower")).getNombre());

        Registro again = Robolectric.buildActivity(Registro.class).setup().get();
        fill(again, "camilo_rojas", "otro@example.com");
        again.findViewById(R.id.register_btn).performClick();
        // The same username with a different email gets the backend's taken-user message.
        AppHost.waitUntil(() -> "El usuario ya está registrado.".equals(AppHost.alert()));

        AppHost.tapAlertButton(R.id.btn_one);
        // From here the backend is unreachable, so the retried click can only fail.
        AppHost.backendDown();
        AppHost.errorToldOnce(again.findViewById(R.id.register_btn)::performClick);
        assertNull(AppHost.alert());   // not the earlier attempt's answer
    }

    @Test
    public void photoIsPickedAndCroppedIntoTheAvatar() throws Exception {
        // The camera and storage permissions are granted beforehand, so the photo button goes
        // straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        registro.findViewById(R.id.register_btn_photo).performClick();
        Intent pick = AppHost.nextStarted(registro);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 120 by 80 bitmap is written as PNG and returned as the picked file's Uri.
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        File file = new File(registro.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(registro).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = AppHost.nextStarted(registro);
        // The crop screen runs with the intent the app built, and its result goes back to Registro
        // as it would on a device.
        Activity cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop).setup().get();
        shadowOf(registro).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Bitmap avatar = Tools.getLocalFile(registro);
        assertNotNull(avatar);
        // 120 by 80 ends as 80 by 80: the crop is square and sized by the shorter side, and the
        // profile file holds the cropped picture.
        assertEquals(80, avatar.getWidth());
        assertEquals(80, avatar.getHeight());
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToSplash() {
        // Starts logged in, so the drawer shows the close-session item.
        AppHost.prefs().edit().putBoolean("registerApp", true).commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_close, 0);
        AppHost.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(Splash.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());
        // Logging out leaves no key at all in the preferences file, not only the session keys.
        assertTrue(AppHost.prefs().getAll().isEmpty());
        // Home finishes, so going back does not return to it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void inCountry38TheDrawerSendsLoginAndRegistrationToTheirAddresses() {
        // Country 38 replaces setUp's Colombia for this test only.
        AppHost.chooseCountry(38, "MX", "México", "9", "Ciudad de México");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_login, 0);
        // Advancing 300 ms of scheduler time lets the drawer's navigation run before the started
        // intent is read.
        AppHost.advance(300);
        // In this country login starts a screen whose url extra, the one WebGeneral reads, holds
        // the site's login address.
        assertEquals("https://jobs.example/Cuenta/Iniciar_Sesion", AppHost.nextStarted(home).getStringExtra("url"));
        nav.getMenu().performIdentifierAction(R.id.nav_register, 0);
        AppHost.advance(300);
        assertEquals("https://jobs.example/Cuenta/Nueva", AppHost.nextStarted(home).getStringExtra("url"));
    }
}
