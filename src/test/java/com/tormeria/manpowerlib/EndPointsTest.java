/*
 * Tests EndPoints directly, with no screen involved: it must send the credentials from Utils and
 * the country chosen at the moment of each call, and it must return null when the backend refuses
 * the request or cannot be reached. Responses are read as XML with Jsoup, one
 * obtenerResumenVacantes element per vacancy.
 */
package com.tormeria.manpowerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tormeria.support.AppHost;
import com.tormeria.util.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** EndPoints' own rules: credentials and the chosen country go with a request; failures give null. */
@RunWith(RobolectricTestRunner.class)
public class EndPointsTest {

    /**
     * User, password and business line come from Utils for the given activity. Only the token and
     * base URL vary between tests.
     */
    private static EndPoints endPoints(Activity a, String token, String baseUrl) {
        return new EndPoints(a, token, Utils.getUser(a), Utils.getPassword(a), Utils.getBusinessLine(a), baseUrl, AppHost.PREFS);
    }

    @Test
    public void requestCarriesTheCredentialsAndTheChosenCountry() {
        AppHost.backend();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        EndPoints endPoints = endPoints(a, Utils.getToken(a), Utils.getUrl(a));

        AppHost.chooseColombia();
        // Each of the 10 vacancies must report cve_pais 12 under the Colombian choice.
        Elements vacantes = Jsoup.parse(endPoints.getObtenerVacantesDestacadas(1)).select("obtenerResumenVacantes");
        assertEquals(10, vacantes.size());
        for (Element v : vacantes) assertEquals("12", v.getElementsByTag("cve_pais").text());

        // The same EndPoints object, after a change of country, must get vacancies of country 38.
        // So the country is read on each request, not fixed when the object is built.
        AppHost.chooseCountry(38, "MX", "México", "9", "Ciudad de México");
        vacantes = Jsoup.parse(endPoints.getObtenerVacantesDestacadas(1)).select("obtenerResumenVacantes");
        assertTrue(vacantes.size() > 0);
        for (Element v : vacantes) assertEquals("38", v.getElementsByTag("cve_pais").text());
    }

    @Test
    public void refusedOrUnreachableBackendGivesNull() {
        AppHost.backend();
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        // A wrong token, and a base URL on local port 1 with nothing listening, must each make
        // getCatRegiones return null.
        assertNull(endPoints(a, "wrong-token", Utils.getUrl(a)).getCatRegiones());
        assertNull(endPoints(a, Utils.getToken(a), "http://localhost:1/").getCatRegiones());
    }
}
