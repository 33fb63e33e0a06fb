/*
 * Drives the candidate screens through Robolectric against the backend set up by AppHost, with a
 * fresh candidate per test so no data is shared between tests. setUp registers the candidate
 * through EndPoints, logs in to get its id, and writes the preferences a signed-in session reads.
 * Each test mixes taps on real screens with direct EndPoints calls that add more rows. The rows
 * added this way make the lists need a second page. Failure cases switch the backend off through
 * AppHost and expect exactly one error message.
 */
package com.tormeria.appcandidatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.tormeria.adapter.FavoritosAdapter;
import com.tormeria.bean.UsuarioBean;
import com.tormeria.bean.VacantesBean;
import com.tormeria.manpowerlib.EndPoints;
import com.tormeria.manpowerlib.ObjectSerializer;
import com.tormeria.support.AppHost;
import com.tormeria.util.Utils;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A signed-in candidate's favourites and applications, kept on the backend. */
@RunWith(RobolectricTestRunner.class)
public class CandidateTest {

    /**
     * Used both for setup and for adding or checking rows on the backend without going through the
     * screens.
     */
    private EndPoints endPoints;
    /**
     * The backend id of this test's candidate, parsed from the login reply and reused in every
     * direct EndPoints call.
     */
    private int idUsuario;

    /** A new candidate of Colombia, signed in as Login leaves it, so tests don't share data. */
    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        AppHost.chooseColombia();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        endPoints = new EndPoints(a, Utils.getToken(a), Utils.getUser(a), Utils.getPassword(a), Utils.getBusinessLine(a), Utils.getUrl(a), AppHost.PREFS);
        // nanoTime modulo 100000000 gives up to eight digits, for example "cand42817305", so each
        // run registers a user name not used before.
        String user = "cand" + System.nanoTime() % 100000000;
        endPoints.getRegistro(user, "Ana", "Díaz", "Mora", user + "@example.com", "6011234567", "573001234567", "Clave12345", "", "", "", 12);
        // The login reply is parsed as markup and the text of its id_usuario element is read; a
        // reply without that element gives an empty string, and parseInt then throws.
        idUsuario = Integer.parseInt(Jsoup.parse(endPoints.getLogin(user, "Clave12345")).select("id_usuario").text());
        UsuarioBean usuario = new UsuarioBean();
        usuario.setIdUsuario(String.valueOf(idUsuario));
        usuario.setNombre("Ana");
        // commit writes synchronously, so the activities built later in the test already see the
        // session, the country and the serialized user.
        AppHost.prefs().edit().putBoolean("registerApp", true).putString("countryOrigin", "CO")
                .putString("dataUserManpower", ObjectSerializer.serialize(usuario)).commit();
    }

    /**
     * Every list screen used here shows its rows in a RecyclerView with this same id.
     */
    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.list_recyclerview);
    }

    @Test
    public void favouritesAreStoredListedPagedDeletedAndOpenedOnTheBackend() {
        // Before anything is marked, the favourites screen must show its no-results view.
        Favoritos empty = Robolectric.buildActivity(Favoritos.class).setup().get();
        AppHost.waitUntil(() -> empty.findViewById(R.id.favorites_not_results).getVisibility() == View.VISIBLE);

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The Home feed shows its first page of 10 vacancies before the first row can be tapped.
        AppHost.waitUntil(() -> list(home).getAdapter().getItemCount() == 10);
        list(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_favorites).performClick();
        AppHost.waitUntil(() -> home.getString(R.string.home_alert_success).equals(AppHost.alert()));
        // The upper bound is exclusive, so ids 510 to 520 add 11 favourites; with the one from
        // Home this makes 12, more than one page of 10.
        for (int id = 510; id < 521; id++) endPoints.getAgregaVacanteFavoritos(id, idUsuario);

        Favoritos favoritos = Robolectric.buildActivity(Favoritos.class).setup().get();
        AppHost.secondPageFailsThenLoads(list(favoritos));
        // 12 rows can only appear once the second page has loaded after the failure set up by the
        // helper.
        AppHost.waitUntil(() -> list(favoritos).getAdapter().getItemCount() == 12);

        list(favoritos).scrollToPosition(0);
        AppHost.settle();
        // The first row is scrolled into view and laid out first, so that its view holder exists.
        SwipeLayout swipe = (SwipeLayout) list(favoritos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_swipe);
        assertTrue(((FavoritosAdapter) list(favoritos).getAdapter()).getOpenLayouts().contains(swipe));   // the swipe manager can close the row
        // The title is read before the tap so it can be compared with the bean passed to the
        // detail screen.
        String first = ((android.widget.TextView) list(favoritos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tittle)).getText().toString();
        list(favoritos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_item).performClick();
        Intent open = AppHost.nextStarted(favoritos);
        assertEquals(DetalleVacante.class.getName(), open.getComponent().getClassName());
        assertEquals(first, ((VacantesBean) open.getSerializableExtra("detalleVacante")).getTituloVacante());

        list(favoritos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete).performClick();
        AppHost.waitUntil(() -> favoritos.getString(R.string.favorites_alert_success).equals(AppHost.alert()));
        AppHost.tapAlertButton(R.id.btn_one);
        // After the success alert is dismissed, the 12 rows drop to 11.
        assertEquals(11, list(favoritos).getAdapter().getItemCount());
        // The backend agrees with the screen: the first page of favourites reports 11 in total.
        assertTrue(endPoints.getConsultasVacantesFavoritasJson(idUsuario, 1).startsWith("{\"total_registros\":11,"));

        AppHost.backendDown();
        // With the backend off, deleting must report one error and keep the row, so the count
        // stays at 11.
        AppHost.errorToldOnce(list(favoritos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete)::performClick);
        assertEquals(11, list(favoritos).getAdapter().getItemCount());
    }

    /**
     * The bean carries only the vacancy id, so the screen has to load the rest itself; a non-empty
     * salary is taken as the sign that loading finished. The flag is sent as the isPostulate
     * extra.
     */
    private DetalleVacante detail(int idVacante, boolean fromApplications) {
        VacantesBean vacante = new VacantesBean();
        vacante.setIdVacante(idVacante);
        Intent intent = new Intent().putExtra("detalleVacante", vacante).putExtra("isPostulate", fromApplications);
        DetalleVacante detail = Robolectric.buildActivity(DetalleVacante.class, intent).setup().get();
        AppHost.waitUntil(() -> ((android.widget.TextView) detail.findViewById(R.id.detail_salary)).getText().length() > 0);
        return detail;
    }

    @Test
    public void favouriteAndApplyActionsThatFailSaySoOnce() {
        // A search for "experiencia" gives a result list whose rows have a favourite button,
        // separate from the detail screen's buttons.
        Buscar buscar = AppHost.buscar();
        ((android.widget.EditText) buscar.findViewById(R.id.search_job)).setText("experiencia");
        buscar.findViewById(R.id.search_btn).performClick();
        ResultadoBusqueda results = Robolectric.buildActivity(ResultadoBusqueda.class, AppHost.nextStarted(buscar)).setup().get();
        AppHost.waitUntil(() -> list(results).getAdapter().getItemCount() == 10);
        DetalleVacante detail = detail(505, false);

        // Each of the three actions below fails on its own and must report its error exactly once.
        AppHost.backendDown();
        AppHost.errorToldOnce(list(results).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_favorites)::performClick);
        AppHost.errorToldOnce(detail.findViewById(R.id.detail_btn_favorites)::performClick);
        AppHost.errorToldOnce(detail.findViewById(R.id.detail_btn_postulation)::performClick);
    }

    @Test
    public void applyingSendsTheApplicationOnceAndTheApplicationsAreListed() {
        DetalleVacante detail = detail(505, false);
        detail.findViewById(R.id.detail_btn_postulation).performClick();
        // The application is sent in the background, so the test waits until the confirmation
        // screen has been started.
        AppHost.waitUntil(() -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent done = AppHost.nextStarted(detail);
        assertEquals(DetalleVacantePostulacion.class.getName(), done.getComponent().getClassName());

        DetalleVacantePostulacion postulacion = Robolectric.buildActivity(DetalleVacantePostulacion.class, done).setup().get();
        String title = ((VacantesBean) done.getSerializableExtra("detalleVacante")).getTituloVacante();
        // The confirmation text must include the title of the vacancy that was applied to.
        assertTrue(((android.widget.TextView) postulacion.findViewById(R.id.postulation_description)).getText().toString().contains(title));
        postulacion.findViewById(R.id.postulation_btn_continue).performClick();
        assertTrue(postulacion.isFinishing());

        detail.findViewById(R.id.detail_btn_postulation).performClick();
        // Applying again to vacancy 505 must be refused with the backend's already-applied
        // message.
        AppHost.waitUntil(() -> "Ya te postulaste a esta vacante.".equals(AppHost.alert()));

        // Ids 510 to 519 add 10 applications; with 505 this makes 11, which needs a second page of
        // 10.
        for (int id = 510; id < 520; id++) endPoints.getEnviarPostulacionVacante(id, idUsuario);
        Postulaciones postulaciones = Robolectric.buildActivity(Postulaciones.class).setup().get();
        AppHost.secondPageFailsThenLoads(list(postulaciones));
        AppHost.waitUntil(() -> list(postulaciones).getAdapter().getItemCount() == 11);

        // The list is expected to put the earliest application, 505, in the last place, at index
        // 10, which is scrolled into view before its view holder is used.
        list(postulaciones).scrollToPosition(10);
        AppHost.settle();
        list(postulaciones).findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.fl_item).performClick();
        Intent open = AppHost.nextStarted(postulaciones);
        assertEquals(505, ((VacantesBean) open.getSerializableExtra("detalleVacante")).getIdVacante());
        DetalleVacante applied = Robolectric.buildActivity(DetalleVacante.class, open).setup().get();
        // A detail opened from the applications list must not offer the apply button again.
        assertFalse(applied.findViewById(R.id.detail_btn_postulation).getVisibility() == View.VISIBLE);
    }
}
