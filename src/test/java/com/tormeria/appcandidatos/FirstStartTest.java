/*
 * Exercises the start-up path of a user with no stored configuration, and the path of one who
 * already has it. Splash shows a location dialog once its delay has passed. Skipping stores the
 * default country and opens Home, while detecting resolves a country into countryConfigTemp and
 * opens ConfiguracionInicial. There a state tap stores countryConfig, stateConfig and the
 * catalogs, then opens Home. The region dialog in the Oficinas drawer goes through the same
 * country and state choice later. Location is off in every test, and AppHost switches the
 * connection or the backend off where a failure is tested.
 */
package com.tormeria.appcandidatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.tormeria.bean.EstadoBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.support.AppHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A new user's first start: the location dialog, the initial configuration, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Before
    public void setUp() {
        // With location services off, detecting the country cannot use a location fix.
        AppHost.backend();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
    }

    /**
     * Advancing the clock by 3600 lets the splash delay pass, so whatever Splash shows or starts
     * next has already happened.
     */
    private Splash splashAfterDelay() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AppHost.advance(3600);
        return splash;
    }

    @Test
    public void skipOpensHomeWithTheDefaultCountry() {
        Splash splash = splashAfterDelay();
        // A first start with no stored country shows the location dialog.
        assertEquals(splash.getString(R.string.splash_dialog_tt), AppHost.alert());
        AppHost.tapAlertButton(R.id.btn_two);
        // A short advance lets the work queued by the tap run before the results are checked.
        AppHost.advance(10);

        assertTrue(AppHost.prefs().getBoolean("dialogLocation", false));
        assertEquals(Home.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
        // Skipping stores the default country, MX, as the final choice straight away.
        assertEquals("MX", ((PaisBean) AppHost.read("countryConfig")).getClaveManpower());
    }

    @Test
    public void detectWithLocationOffAsksTheAddressCountryAndOpensTheConfiguration() {
        Splash splash = splashAfterDelay();
        // With location off, the detected country comes from the address lookup; here it is CO. It
        // is kept only in countryConfigTemp until the configuration screen confirms it.
        AppHost.tapAlertButton(R.id.btn_one);
        AppHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(ConfiguracionInicial.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
        assertEquals("CO", ((PaisBean) AppHost.read("countryConfigTemp")).getClaveManpower());
    }

    @Test
    public void detectWithoutConnectionSaysSoAndKeepsTheDialog() {
        Splash splash = splashAfterDelay();
        // Going offline only after the dialog is shown means the connection check on tap is what
        // gets tested.
        AppHost.offline();
        AppHost.tapAlertButton(R.id.btn_one);

        assertEquals(splash.getString(R.string.alerta_internet), AppHost.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppHost.nextStarted(splash));
    }

    @Test
    public void detectWhenTheAddressLookupFailsOpensTheConfigurationOnceWithTheDefaultCountry() {
        // The backend is down before the splash starts, so the address lookup fails. The fallback
        // must still start the configuration exactly once, with MX.
        AppHost.backendDown();
        Splash splash = splashAfterDelay();
        AppHost.tapAlertButton(R.id.btn_one);
        AppHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        AppHost.settle();

        assertEquals(ConfiguracionInicial.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
        assertNull(AppHost.nextStarted(splash));
        assertEquals("MX", ((PaisBean) AppHost.read("countryConfigTemp")).getClaveManpower());
    }

    @Test
    public void aSplashLeftAndResumedBeforeItsDelayOpensHomeOnce() {
        // A stored configuration sends Splash to Home without the dialog.
        AppHost.chooseColombia();
        org.robolectric.android.controller.ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        AppHost.advance(1000);
        // The pause and resume happen 1000 into the delay; after a further 3600 there must be
        // exactly one Home start, not one per resume.
        controller.pause().resume();
        AppHost.advance(3600);

        assertEquals(Home.class.getName(), AppHost.nextStarted(controller.get()).getComponent().getClassName());
        assertNull(AppHost.nextStarted(controller.get()));
    }

    /**
     * countryConfigTemp is seeded with Colombia (id 12, key CO), as detection would leave it. The
     * helper returns only once the state list has rows.
     */
    private ConfiguracionInicial configuration() throws Exception {
        PaisBean colombia = new PaisBean();
        colombia.setIdPais(12);
        colombia.setClaveManpower("CO");
        colombia.setNombrePais("Colombia");
        AppHost.prefs().edit().putString("countryConfigTemp", com.tormeria.manpowerlib.ObjectSerializer.serialize(colombia)).commit();
        ConfiguracionInicial screen = Robolectric.buildActivity(ConfiguracionInicial.class).setup().get();
        ListView states = (ListView) screen.findViewById(R.id.listState);
        AppHost.waitUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() > 0);
        return screen;
    }

    @Test
    public void configurationShowsTheActiveCountriesAndStatesAndATapStoresThem() throws Exception {
        ConfiguracionInicial screen = configuration();
        Spinner countries = (Spinner) screen.findViewById(R.id.configuration_country);
        // Only the three active countries are listed, starting with Argentina, and the stored
        // temporary country is preselected.
        assertEquals(3, countries.getAdapter().getCount());
        assertEquals("Argentina", countries.getAdapter().getItem(0));
        assertEquals("Colombia", countries.getSelectedItem());

        ListView states = (ListView) screen.findViewById(R.id.listState);
        assertEquals(4, states.getAdapter().getCount());
        assertEquals("Antioquia", ((EstadoBean) states.getAdapter().getItem(0)).getDescEntidadFed());
        // Index 1 of the four Colombian states is Atlántico, which is the state expected to be
        // stored below.
        shadowOf(states).performItemClick(1);
        // All five combo catalogs must be cached before the configuration counts as done.
        AppHost.waitUntil(() -> AppHost.prefs().contains("listaComboUbicaciones") && AppHost.prefs().contains("listaComboAreas")
                && AppHost.prefs().contains("listaComboSalarios") && AppHost.prefs().contains("listaComboDias")
                && AppHost.prefs().contains("listaComboHorarios"));

        assertEquals("CO", ((PaisBean) AppHost.read("countryConfig")).getClaveManpower());
        assertEquals("Atlántico", ((EstadoBean) AppHost.read("stateConfig")).getDescEntidadFed());
        assertEquals(Home.class.getName(), AppHost.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void configurationWithAnUnreadableStoredCountryAsksForTheCountry() {
        // The value decodes as Base64 but is not a serialized bean, so the screen cannot read a
        // country and shows its prompt item instead of a choice.
        AppHost.prefs().edit().putString("countryConfigTemp", Base64.encodeToString("not a serialized bean".getBytes(), Base64.NO_WRAP)).commit();
        ConfiguracionInicial screen = Robolectric.buildActivity(ConfiguracionInicial.class).setup().get();
        Spinner countries = (Spinner) screen.findViewById(R.id.configuration_country);
        AppHost.waitUntil(() -> countries.getAdapter() != null);
        assertEquals(3, countries.getAdapter().getCount());
        assertEquals(screen.getString(R.string.configuration_country), countries.getSelectedItem());
    }

    /** Chooses the country at first, then the one at then before the first one's states came. */
    private static void chooseTwiceWhileTheStatesLoad(Spinner countries, int first, int then) {
        // The paused executor holds back the background part of each AsyncTask. Both selections
        // are therefore made, and their listeners run on the idled main looper, before either
        // states request starts. runAll then runs both, and passing null restores the normal
        // executor.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        countries.setSelection(first);
        shadowOf(Looper.getMainLooper()).idle();
        countries.setSelection(then);
        shadowOf(Looper.getMainLooper()).idle();
        requests.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void choosingAnotherCountryWhileTheStatesLoadShowsTheStatesOfTheLastOneAndAFailedLoadSaysSoOnce() throws Exception {
        ConfiguracionInicial screen = configuration();
        ListView states = (ListView) screen.findViewById(R.id.listState);
        chooseTwiceWhileTheStatesLoad((Spinner) screen.findViewById(R.id.configuration_country), 0, 1);   // Argentina, Colombia
        AppHost.settle();
        // Only the last choice, Colombia, may fill the list: its four states starting with
        // Antioquia, not Argentina's.
        assertEquals("Antioquia", ((EstadoBean) states.getAdapter().getItem(0)).getDescEntidadFed());
        assertEquals(4, states.getAdapter().getCount());

        AppHost.chooseColombia();
        // The same race is then repeated in the region dialog opened from the Oficinas drawer.
        Oficinas oficinas = Robolectric.buildActivity(Oficinas.class).setup().get();
        AppHost.settle();
        ((NavigationView) oficinas.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_region, 0);
        AppHost.waitUntil(() -> AppHost.dialogWith(R.id.change_region_country) != null);
        Dialog region = AppHost.dialogWith(R.id.change_region_country);
        Spinner regionStates = (Spinner) region.findViewById(R.id.change_region_state);
        AppHost.waitUntil(() -> regionStates.getAdapter() != null);
        chooseTwiceWhileTheStatesLoad((Spinner) region.findViewById(R.id.change_region_country), 0, 1);
        AppHost.settle();
        assertEquals("Antioquia", regionStates.getAdapter().getItem(0));

        AppHost.backendDown();
        // With the backend down, a country change in the dialog must report its failed states load
        // exactly once.
        AppHost.errorToldOnce(() -> ((Spinner) region.findViewById(R.id.change_region_country)).setSelection(0));
    }

    @Test
    public void configurationWithoutConnectionSaysSoAndStays() throws Exception {
        ConfiguracionInicial screen = configuration();
        AppHost.offline();
        // The state tap happens offline, so the screen must show the connection alert, stay open
        // and store no final country.
        shadowOf((ListView) screen.findViewById(R.id.listState)).performItemClick(0);
        AppHost.advance(600);

        assertEquals(screen.getString(R.string.alerta_internet), AppHost.alert());
        assertNull(AppHost.nextStarted(screen));
        assertFalse(AppHost.prefs().contains("countryConfig"));
    }

    @Test
    public void laterStartGoesStraightHomeWithTheCatalogsCached() {
        AppHost.chooseColombia();
        Splash splash = splashAfterDelay();
        Intent next = AppHost.nextStarted(splash);
        assertNotNull(next);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // A later start shows no dialog at all, and each catalog is fetched again into the
        // preferences.
        assertNull(AppHost.alert());
        for (String catalog : new String[]{"listaRegiones", "listaUnidades", "listaComboAreas", "listaComboSalarios",
                "listaComboDias", "listaComboHorarios", "listaComboUbicaciones"}) {
            AppHost.waitUntil(() -> AppHost.prefs().contains(catalog));
        }
    }

    @Test
    public void regionFromTheDrawerStoresTheNewCountryAndReloadsTheScreen() {
        AppHost.chooseColombia();
        Oficinas oficinas = Robolectric.buildActivity(Oficinas.class).setup().get();
        // Office names are read from the texts inside the map fragment's view.
        View map = oficinas.getSupportFragmentManager().findFragmentById(R.id.offices_map).getView();
        AppHost.advance(1100);
        AppHost.waitUntil(() -> AppHost.texts(map, View.NO_ID).contains("Oficina Chapinero"));

        NavigationView nav = (NavigationView) oficinas.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_region, 0);
        AppHost.waitUntil(() -> AppHost.dialogWith(R.id.change_region_country) != null);
        Dialog region = AppHost.dialogWith(R.id.change_region_country);
        Spinner countries = (Spinner) region.findViewById(R.id.change_region_country);
        Spinner states = (Spinner) region.findViewById(R.id.change_region_state);
        assertEquals("Colombia", countries.getSelectedItem());
        AppHost.waitUntil(() -> states.getAdapter() != null);   // the states of the country shown first
        // Index 0 is Argentina; its states replace Colombia's, with Buenos Aires first, and index
        // 1 is Córdoba.
        countries.setSelection(0);
        AppHost.waitUntil(() -> states.getAdapter() != null && "Buenos Aires".equals(states.getAdapter().getItem(0)));
        states.setSelection(1);
        AppHost.settle();
        region.findViewById(R.id.change_region_btn).performClick();
        AppHost.advance(1100);
        // After confirming, the screen reloads for Argentina and the map must show only Oficina
        // Palermo.
        AppHost.waitUntil(() -> AppHost.texts(map, View.NO_ID).equals(Arrays.asList("Oficina Palermo")));

        assertEquals("AR", ((PaisBean) AppHost.read("countryConfig")).getClaveManpower());
        assertEquals("Córdoba", ((EstadoBean) AppHost.read("stateConfig")).getDescEntidadFed());
        assertFalse(region.isShowing());
    }
}
