/*
 * Robolectric tests for a guest's vacancy screens: the featured list on Home with its paging and
 * refresh, quick search from Home, advanced search in Buscar with its results in
 * ResultadoBusqueda, the vacancy detail, local favourites and applying as a guest. Robolectric
 * only records the intents a screen starts, so each test reads that intent with
 * AppHost.nextStarted and builds the next screen from it by hand. Most tests begin from home(),
 * which waits for the first page of ten.
 */
package com.tormeria.appcandidatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormeria.bean.VacantesBean;
import com.tormeria.support.AppHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A guest's vacancies, in a country other than 38: featured, quick and advanced search, detail. */
@RunWith(RobolectricTestRunner.class)
public class VacanciesTest {

    /**
     * Every test starts with the same AppHost backend and a Colombian country choice, unless the
     * test picks another country itself.
     */
    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.chooseColombia();
    }

    private static RecyclerView list(android.app.Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.list_recyclerview);
    }

    /**
     * Waits until the first page of exactly 10 featured vacancies has loaded.
     */
    private Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AppHost.waitUntil(() -> list(home).getAdapter().getItemCount() == 10);
        return home;
    }

    @Test
    public void homeListsFeaturedVacanciesByPagesOfTenAndPullingDownReloads() {
        Home home = home();
        RecyclerView list = list(home);
        // After the helper named secondPageFailsThenLoads, the list must still reach 20, and one
        // more scroll must add the last 2 (10, then 20, then 22).
        AppHost.secondPageFailsThenLoads(list);
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        AppHost.scrollToEnd(list);
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 22);

        // onRefresh is called directly. The count must drop back to 10, so a refresh replaces the
        // list rather than appending to it.
        home.onRefresh();
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void homeOfCountry38ShowsItsBannersWhichOpenTheirAddresses() {
        // Country 38 gets the banner template instead of the search block.
        AppHost.chooseCountry(38, "MX", "México", "9", "Ciudad de México");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AppHost.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fm_template).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fm_buscador).getVisibility());

        // The banner button must open WebGeneral with the banner's address under "url".
        home.findViewById(R.id.home_btn_find).performClick();
        AppHost.advance(10);
        Intent web = AppHost.nextStarted(home);
        assertEquals(WebGeneral.class.getName(), web.getComponent().getClassName());
        assertEquals("http://jobs.example", web.getStringExtra("url"));
    }

    @Test
    public void quickSearchListsTheMatchesWithTheirTotalAndABlankTextBringsBackTheFeatured() {
        Home home = home();
        EditText search = (EditText) home.findViewById(R.id.home_search);
        TextView title = (TextView) home.findViewById(R.id.home_titulo);
        // The search runs on the IME search action, and the title must end with the match count.
        search.setText("desarrollador");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitUntil(() -> title.getText().toString().endsWith(": 3"));
        AppHost.waitUntil(() -> list(home).getAdapter().getItemCount() == 3);

        search.setText("experiencia");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 33 matches arrive in pages of 10, so the list shows 10 first and 20 after one scroll.
        AppHost.waitUntil(() -> title.getText().toString().endsWith(": 33") && list(home).getAdapter().getItemCount() == 10);
        AppHost.scrollToEnd(list(home));
        AppHost.waitUntil(() -> list(home).getAdapter().getItemCount() == 20);

        // A single space counts as blank: the title returns to home_titulo and the featured first
        // page of 10 returns.
        search.setText(" ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitUntil(() -> home.getString(R.string.home_titulo).equals(title.getText().toString())
                && list(home).getAdapter().getItemCount() == 10);
    }

    @Test
    public void advancedSearchOffersTheCatalogsAndRefusesAnEmptySearch() {
        Buscar buscar = AppHost.buscar();
        Spinner areas = (Spinner) buscar.findViewById(R.id.search_areas);
        Spinner ubicacion = (Spinner) buscar.findViewById(R.id.search_location);
        // Six entries in the area spinner. Item 2 of the areas and of the locations is checked by
        // its text.
        assertEquals(6, areas.getAdapter().getCount());
        assertEquals("Ventas", areas.getAdapter().getItem(2));
        assertEquals("Bogotá D.C.", ubicacion.getAdapter().getItem(2));

        // A search with nothing filled in must toast search_error and start no activity
        // (nextStarted gives null).
        buscar.findViewById(R.id.search_btn).performClick();
        AppHost.settle();
        assertEquals(buscar.getString(R.string.search_error), AppHost.toast());
        assertEquals(null, AppHost.nextStarted(buscar));
    }

    @Test
    public void advancedSearchLeftWithoutItsCatalogsStopsRetrying() {
        // The dialogs shown are counted before teardown. After 26 s of clock time with the screen
        // destroyed, no new dialog may have appeared.
        AppHost.backendDown();
        org.robolectric.android.controller.ActivityController<Buscar> controller = Robolectric.buildActivity(Buscar.class).setup();
        AppHost.settle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        controller.pause().stop().destroy();
        AppHost.advance(26000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());   // no reload behind a loading dialog
    }

    @Test
    public void advancedSearchListsOnlyTheMatchingVacanciesWithTheirTotal() {
        Buscar buscar = AppHost.buscar();
        ((EditText) buscar.findViewById(R.id.search_job)).setText("experiencia");
        ((Spinner) buscar.findViewById(R.id.search_areas)).setSelection(3);     // Tecnología
        ((Spinner) buscar.findViewById(R.id.search_salary)).setSelection(1);    // Todos
        // Settling before the tap lets the spinner selections be applied first.
        AppHost.settle();
        buscar.findViewById(R.id.search_btn).performClick();
        // The started intent is replayed into ResultadoBusqueda, so the results screen gets
        // exactly the extras Buscar built.
        Intent search = AppHost.nextStarted(buscar);
        assertEquals(ResultadoBusqueda.class.getName(), search.getComponent().getClassName());

        ResultadoBusqueda results = Robolectric.buildActivity(ResultadoBusqueda.class, search).setup().get();
        TextView total = (TextView) results.findViewById(R.id.results_subtt);
        // Exactly 8 matches, and each title must be one of the Tecnología titles in the pattern.
        AppHost.waitUntil(() -> total.getText().toString().startsWith("8 ") && list(results).getAdapter().getItemCount() == 8);
        List<String> titles = AppHost.texts(list(results), R.id.item_tittle);
        for (String t : titles) {
            assertTrue(t, t.matches("Desarrollador.*|Analista de soporte|Técnico de redes|Administrador de bases de datos"));
        }

        // Putting an empty area bean over the same intent drops the area filter. Its results must
        // page past a failed second page up to 20.
        search.putExtra("areaInteres", new com.tormeria.bean.ComboAreaBean());
        ResultadoBusqueda all = Robolectric.buildActivity(ResultadoBusqueda.class, search).setup().get();
        AppHost.secondPageFailsThenLoads(list(all));
        AppHost.waitUntil(() -> list(all).getAdapter().getItemCount() == 20);
    }

    @Test
    public void detailShowsTheVacancyAndShareOpensTheChooserWithItsLink() {
        Home home = home();
        RecyclerView list = list(home);
        // The first item's tap must open DetalleVacante with the vacancy under "detalleVacante".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_item).performClick();
        AppHost.advance(10);
        Intent open = AppHost.nextStarted(home);
        assertEquals(DetalleVacante.class.getName(), open.getComponent().getClassName());
        VacantesBean vacante = (VacantesBean) open.getSerializableExtra("detalleVacante");

        DetalleVacante detail = Robolectric.buildActivity(DetalleVacante.class, open).setup().get();
        TextView salary = (TextView) detail.findViewById(R.id.detail_salary);
        // Waits until the salary text has loaded before reading the title and salary.
        AppHost.waitUntil(() -> salary.getText().length() > 0);
        assertEquals(vacante.getTituloVacante(), ((TextView) detail.findViewById(R.id.detail_tittle)).getText().toString());
        // Non-breaking spaces are made plain before matching. (?s) lets the trailing .* run across
        // line breaks after "COP".
        assertTrue(salary.getText().toString(), salary.getText().toString().replace('\u00a0', ' ').matches("(?s)\\$ ?[0-9.]+ a \\$ ?[0-9.]+ COP.*"));

        detail.findViewById(R.id.detail_btn_share).performClick();
        Intent chooser = AppHost.nextStarted(detail);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must contain base_url_share, then the vacancy id, then a hyphen.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(detail.getString(R.string.base_url_share) + vacante.getIdVacante() + "-"));
    }

    @Test
    public void detailOpenedWithoutAVacancyClosesAtOnce() {
        // With no vacancy extra, the screen must be finishing right after setup.
        DetalleVacante detail = Robolectric.buildActivity(DetalleVacante.class, new Intent()).setup().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailHidesTheSalaryWhenTheVacancySaysSo() {
        // A vacancy with only the id 507 set. Its salary text must begin with "--".
        VacantesBean hidden = new VacantesBean();
        hidden.setIdVacante(507);
        DetalleVacante detail = Robolectric.buildActivity(DetalleVacante.class, new Intent().putExtra("detalleVacante", hidden)).setup().get();
        TextView salary = (TextView) detail.findViewById(R.id.detail_salary);
        AppHost.waitUntil(() -> salary.getText().length() > 0);
        assertTrue(salary.getText().toString(), salary.getText().toString().startsWith("--"));
    }

    @Test
    public void guestFavouriteIsKeptLocallyAndShownTwiceRefused() {
        Home home = home();
        RecyclerView list = list(home);
        // The id is read through the private list before the tap, so the stored favourite can be
        // compared against it.
        int id = ((VacantesBean) homeItem(home, 0)).getIdVacante();
        // The first tap must show home_alert_success. The same tap after the alert is closed must
        // show home_alert_not_local_success, and "localFavorites" must then hold the id once, with
        // no duplicate.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_favorites).performClick();
        AppHost.advance(800);
        assertEquals(home.getString(R.string.home_alert_success), AppHost.alert());
        AppHost.tapAlertButton(R.id.btn_one);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_favorites).performClick();
        AppHost.advance(800);
        assertEquals(home.getString(R.string.home_alert_not_local_success), AppHost.alert());
        assertEquals(String.valueOf(id), AppHost.prefs().getString("localFavorites", ""));

        // A fresh Favoritos must list exactly that one vacancy, with Home's first title.
        Favoritos favoritos = Robolectric.buildActivity(Favoritos.class).setup().get();
        AppHost.waitUntil(() -> list(favoritos).getAdapter().getItemCount() == 1);
        assertEquals(((VacantesBean) homeItem(home, 0)).getTituloVacante(),
                AppHost.texts(list(favoritos), R.id.item_tittle).get(0));
    }

    @Test
    public void guestApplyOffersToRegister() {
        // A guest applying must get the detail_alert_postulatio alert. Its button must lead to
        // Registro.
        VacantesBean vacante = new VacantesBean();
        vacante.setIdVacante(501);
        DetalleVacante detail = Robolectric.buildActivity(DetalleVacante.class, new Intent().putExtra("detalleVacante", vacante)).setup().get();
        AppHost.waitUntil(() -> ((TextView) detail.findViewById(R.id.detail_salary)).getText().length() > 0);
        detail.findViewById(R.id.detail_btn_postulation).performClick();
        assertEquals(detail.getString(R.string.detail_alert_postulatio), AppHost.alert());
        AppHost.tapAlertButton(R.id.btn_one);
        AppHost.advance(200);
        assertEquals(Registro.class.getName(), AppHost.nextStarted(detail).getComponent().getClassName());
    }

    /**
     * Reads Home's private list field by reflection. Reflective failures come back as
     * IllegalStateException, and a position past the end throws from List.get.
     */
    private static Object homeItem(Home home, int position) {
        try {
            java.lang.reflect.Field f = Home.class.getDeclaredField("mlistaVacantes");
            f.setAccessible(true);
            return ((List<?>) f.get(home)).get(position);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
