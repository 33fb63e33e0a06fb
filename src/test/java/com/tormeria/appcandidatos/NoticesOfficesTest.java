/*
 * Robolectric tests that drive the notices (Avisos), tips (Tips), offices map (Oficinas) and
 * WebGeneral screens through their real views, checking list sizes, visibility, pin icons, detail
 * texts and the intents each tap starts. The paged lists go through pagesOfTen, which waits for a
 * first page of ten and scrolls to the end for the rest. The office tests find the pins by walking
 * the map fragment's view tree, and the pins' order there is what the title and index assertions
 * rely on. Every test begins from the AppHost setup in setUp.
 */
package com.tormeria.appcandidatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormeria.bean.AvisosBean;
import com.tormeria.support.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Notices, tips, offices on the map, and the in-app web screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticesOfficesTest {

    /**
     * Runs before every test, so each one starts from the same AppHost backend and country choice
     * whatever an earlier test changed.
     */
    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.chooseColombia();
    }

    /**
     * Avisos and Tips both keep their list under the same view id, so one lookup serves both
     * screens.
     */
    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.list_recyclerview);
    }

    /**
     * The first page must hold exactly 10 items before the scroll. With a total of 12, the scroll
     * to the end must bring a second page of exactly 2.
     */
    private static void pagesOfTen(Activity screen, int total) {
        AppHost.waitUntil(() -> list(screen).getAdapter().getItemCount() == 10);
        AppHost.scrollToEnd(list(screen));
        AppHost.waitUntil(() -> list(screen).getAdapter().getItemCount() == total);
    }

    @Test
    public void noticesComeByPagesAndOneWithAnAddressOpensIt() {
        Avisos avisos = Robolectric.buildActivity(Avisos.class).setup().get();
        pagesOfTen(avisos, 12);

        // Positions 0 and 1 must be laid out, because findViewHolderForAdapterPosition gives null
        // for an item that has no view holder.
        list(avisos).scrollToPosition(0);
        AppHost.settle();
        // Item 1 is tapped first and must leave the button hidden. Item 0 must then show it, so
        // the test separates a notice with an address from one without.
        list(avisos).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item_space).performClick();
        AppHost.advance(200);
        assertEquals(View.GONE, avisos.findViewById(R.id.ll_notification_btn).getVisibility());
        list(avisos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item_space).performClick();
        AppHost.advance(200);
        assertEquals(View.VISIBLE, avisos.findViewById(R.id.ll_notification_btn).getVisibility());
        assertTrue(((TextView) avisos.findViewById(R.id.notification_detail_tt)).getText().toString().startsWith("Aviso 1"));
        avisos.findViewById(R.id.notification_btn).performClick();
        AppHost.advance(10);
        // The started intent has to name WebGeneral and carry the notice's address under the "url"
        // extra that WebGeneral reads.
        Intent web = AppHost.nextStarted(avisos);
        assertEquals(WebGeneral.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/avisos/1", web.getStringExtra("url"));
    }

    @Test
    public void tipsComeByPages() {
        Tips tips = Robolectric.buildActivity(Tips.class).setup().get();
        pagesOfTen(tips, 12);
    }

    @Test
    public void comingBackAfterTheFirstPageOfNoticesOrTipsKeepsItAndLoadsTheNext() {
        // Both screens go through the same check, one after the other.
        for (Class<? extends Activity> screen : Arrays.asList(Avisos.class, Tips.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            AppHost.waitUntil(() -> list(controller.get()).getAdapter().getItemCount() == 10);
            // A pause and resume after the first page must keep the 10 items already shown and
            // still bring the total to 12, not reset the list.
            controller.pause().resume();
            AppHost.waitUntil(() -> list(controller.get()).getAdapter().getItemCount() == 12);
        }
    }

    /**
     * Collects every TextView under the map fragment's root in depth-first order. Index 0 and
     * index 1 in the tests below depend on that order.
     */
    private static List<TextView> pins(Oficinas oficinas) {
        List<TextView> pins = new ArrayList<>();
        collect(oficinas.getSupportFragmentManager().findFragmentById(R.id.offices_map).getView(), pins);
        return pins;
    }

    /**
     * Pre-order walk: a view is added before its children, and only TextView instances are kept.
     */
    private static void collect(View view, List<TextView> pins) {
        if (view instanceof TextView) pins.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), pins);
        }
    }

    private static List<String> titles(List<TextView> pins) {
        List<String> titles = new ArrayList<>();
        for (TextView pin : pins) titles.add(pin.getText().toString());
        return titles;
    }

    /**
     * Reads the left compound drawable (index 0) and asks the Robolectric shadow for the resource
     * id it was created from, so selected and plain pins can be told apart.
     */
    private static int iconOf(TextView pin) {
        return shadowOf(pin.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Opens the offices screen, moves the clock past 1100 ms and waits for exactly three pins, so
     * every caller starts from the same map.
     */
    private Oficinas oficinas() {
        Oficinas oficinas = Robolectric.buildActivity(Oficinas.class).setup().get();
        AppHost.advance(1100);
        AppHost.waitUntil(() -> pins(oficinas).size() == 3);
        return oficinas;
    }

    @Test
    public void officesShowAsPinsAndATappedPinShowsItsDetailUntilTheMapIsTapped() {
        Oficinas oficinas = oficinas();
        assertEquals("[Oficina Cali Norte, Oficina Chapinero, Oficina El Poblado]", titles(pins(oficinas)).toString());
        // Every pin must be on screen (getGlobalVisibleRect returns true) and its visible area
        // must not meet the region button's area.
        Rect button = new Rect();
        Rect drawn = new Rect();
        oficinas.findViewById(R.id.offices_state).getGlobalVisibleRect(button);
        for (TextView pin : pins(oficinas)) {
            assertTrue(pin.getText() + " under the region button", pin.getGlobalVisibleRect(drawn) && !Rect.intersects(drawn, button));
        }

        // Index 1 is the Chapinero office, by the order asserted above.
        TextView chapinero = pins(oficinas).get(1);
        chapinero.performClick();
        AppHost.advance(200);
        assertEquals(R.drawable.ico_pinmp_select, iconOf(chapinero));
        assertEquals(R.drawable.ico_pin_mp, iconOf(pins(oficinas).get(0)));
        assertEquals("Oficina Chapinero", ((TextView) oficinas.findViewById(R.id.offices_detail_tt)).getText().toString());
        assertTrue(((TextView) oficinas.findViewById(R.id.offices_detail_info)).getText().toString().contains("Carrera 7"));
        assertTrue(((TextView) oficinas.findViewById(R.id.offices_detail_contact)).getText().toString().contains("Andrea Castro Mejía"));
        // A translation of 0 means the detail panel is fully in place. Tapping the map below must
        // move it down again (a translation above 0).
        assertEquals(0f, oficinas.findViewById(R.id.ll_offices_detail).getTranslationY(), 0);

        oficinas.findViewById(R.id.offices_detail_email).performClick();
        // The email tap starts a chooser, and the email intent itself sits inside it under
        // EXTRA_INTENT.
        Intent email = AppHost.nextStarted(oficinas).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("chapinero@empleos.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // CALL_PHONE is granted before the phone tap, so the started intent is the call with a
        // "tel:" data string.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        oficinas.findViewById(R.id.offices_detail_phone).performClick();
        assertEquals("tel:6013257000", AppHost.nextStarted(oficinas).getDataString());

        // A tap on the map fragment's root view must deselect the pin and hide the detail.
        oficinas.getSupportFragmentManager().findFragmentById(R.id.offices_map).getView().performClick();
        AppHost.advance(200);
        assertEquals(R.drawable.ico_pin_mp, iconOf(chapinero));
        assertTrue(oficinas.findViewById(R.id.ll_offices_detail).getTranslationY() > 0);
    }

    @Test
    public void leavingTheOfficesStopsTheLocationUpdates() {
        // The shadow of the system LocationManager lists the location listeners that are
        // registered.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<Oficinas> controller = Robolectric.buildActivity(Oficinas.class).setup();
        AppHost.advance(1100);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Only the full teardown, down to destroy, is checked to leave no listener registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void officesThatFailToLoadSaySoOnce() {
        // With the backend down, opening the screen and letting 1100 ms pass must produce the
        // error message a single time.
        AppHost.backendDown();
        AppHost.errorToldOnce(() -> {
            Robolectric.buildActivity(Oficinas.class).setup();
            AppHost.advance(1100);
        });
    }

    @Test
    public void anOfficeWithoutPhoneOrEmailSaysSo() {
        Oficinas oficinas = oficinas();
        // Pin 0 is the first office in the collected order. The toast expected after the phone tap
        // is the R.string.error_no_email text.
        pins(oficinas).get(0).performClick();
        AppHost.advance(200);
        oficinas.findViewById(R.id.offices_detail_phone).performClick();
        assertEquals(oficinas.getString(R.string.error_no_email), AppHost.toast());
    }

    @Test
    public void theRegionButtonChangesTheCountryAndThePinsFollow() {
        Oficinas oficinas = oficinas();
        // The region dialog is found by its country spinner's id once it has appeared.
        oficinas.findViewById(R.id.offices_state).performClick();
        AppHost.waitUntil(() -> AppHost.dialogWith(R.id.change_region_country) != null);
        Dialog region = AppHost.dialogWith(R.id.change_region_country);
        ((Spinner) region.findViewById(R.id.change_region_country)).setSelection(0);   // Argentina
        AppHost.settle();
        region.findViewById(R.id.change_region_btn).performClick();
        AppHost.advance(1100);
        // After the change of country the three pins must give way to one office, and the dialog
        // must be closed.
        AppHost.waitUntil(() -> titles(pins(oficinas)).toString().equals("[Oficina Palermo]"));
        assertFalse(region.isShowing());
    }

    @Test
    public void withoutConnectionTheCachedOfficesShowAndItSaysSo() {
        Oficinas online = oficinas();
        // The office list has to be in preferences under "listaUnidades" before going offline, or
        // the second screen would have nothing cached to show.
        AppHost.waitUntil(() -> AppHost.prefs().contains("listaUnidades"));
        AppHost.offline();
        // A fresh screen opened offline must show the same three titles as online and toast the
        // alerta_internet text.
        Oficinas oficinas = Robolectric.buildActivity(Oficinas.class).setup().get();
        AppHost.advance(1100);
        assertEquals("[Oficina Cali Norte, Oficina Chapinero, Oficina El Poblado]", titles(pins(oficinas)).toString());
        assertEquals(oficinas.getString(R.string.alerta_internet), AppHost.toast());
    }

    @Test
    public void webScreenOpensItsAddressAndBackReturns() {
        // WebGeneral must load exactly the address passed as "url", keep its toolbar title to one
        // line, and finish on back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGeneral.class).putExtra("url", "http://www.example.com/avisos/3");
        WebGeneral web = Robolectric.buildActivity(WebGeneral.class, intent).setup().get();
        assertEquals("http://www.example.com/avisos/3", shadowOf((WebView) web.findViewById(R.id.web_general)).getLastLoadedUrl());
        assertEquals(1, ((TextView) web.findViewById(R.id.toolbar_title)).getLineCount());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
