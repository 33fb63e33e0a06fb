/*
 * Opens each screen of the app once under Robolectric with the extras its callers pass, and fails
 * if any of them crashes. Each screen goes through the full lifecycle and is torn down before the
 * next one opens. The screens that need extras get them in the shapes the other tests use.
 */
package com.tormeria.appcandidatos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.tormeria.bean.ComboAreaBean;
import com.tormeria.bean.ComboDiaBean;
import com.tormeria.bean.ComboHorarioBean;
import com.tormeria.bean.ComboSalarioBean;
import com.tormeria.bean.ComboUbicacionBean;
import com.tormeria.bean.VacantesBean;
import com.tormeria.support.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each screen opens, with the extras its callers pass, without a crash. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Same AppHost backend and country setup as the other screen tests, run before every test.
     */
    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.chooseColombia();
    }

    /**
     * setClass points the caller's intent at the screen. setup() runs Robolectric's create, start
     * and resume steps, and the teardown at the end keeps one screen from staying alive into the
     * next.
     */
    private void open(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        AppHost.settle();
        assertNotNull(controller.get().getWindow().getDecorView());
        controller.pause().stop().destroy();
    }

    /**
     * A minimal vacancy with only an id and a title, which DetalleVacante and
     * DetalleVacantePostulacion receive under "detalleVacante".
     */
    private static VacantesBean vacante() {
        VacantesBean vacante = new VacantesBean();
        vacante.setIdVacante(501);
        vacante.setTituloVacante("Asesor comercial");
        return vacante;
    }

    @Test
    public void everyScreenOpens() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(Splash.class, Home.class, Avisos.class, Tips.class,
                Postulaciones.class, Favoritos.class, Buscar.class, Oficinas.class, Login.class, Registro.class,
                Recuperar.class, ConfiguracionInicial.class)) {
            // These screens are opened with an empty intent, with no extras.
            open(screen, new Intent());
        }
        // ResultadoBusqueda gets the search text plus one empty combo bean for each of its five
        // filters.
        open(ResultadoBusqueda.class, new Intent().putExtra("buscadorGeneral", "java")
                .putExtra("areaInteres", new ComboAreaBean()).putExtra("salario", new ComboSalarioBean())
                .putExtra("diasLaborar", new ComboDiaBean()).putExtra("horario", new ComboHorarioBean())
                .putExtra("ubicacion", new ComboUbicacionBean()));
        open(DetalleVacante.class, new Intent().putExtra("detalleVacante", vacante()));
        open(DetalleVacantePostulacion.class, new Intent().putExtra("detalleVacante", vacante()));
        open(WebGeneral.class, new Intent().putExtra("url", "http://www.example.com/"));
        // After every screen has opened, the app's preferences must hold at least one entry.
        assertFalse(AppHost.prefs().getAll().isEmpty());
    }
}
