package com.tormeria.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tormeria.appcandidatos.Buscar;
import com.tormeria.appcandidatos.R;
import com.tormeria.bean.EstadoBean;
import com.tormeria.bean.PaisBean;
import com.tormeria.manpowerlib.ObjectSerializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** What the tests share: the backend stand-in, waiting for the app's tasks, and its preferences. */
public final class AppHost {

    /**
     * The preferences file the app itself uses, so tests read and write the same keys.
     */
    public static final String PREFS = "dataPfsManpowerApp";

    private AppHost() {
    }

    /** The backend stand-in on the port of base_api_url, started once per JVM. */
    public static Backend backend() {
        try {
            String url = RuntimeEnvironment.getApplication().getString(R.string.base_api_url);
            return Backend.start(new java.net.URL(url).getPort());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the backend stand-in down; the next backend() call brings it back. */
    public static void backendDown() {
        Backend.stop();
    }

    /**
     * Runs the main looper, its clock going on as the time passes, letting background tasks
     * answer, until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // 15 s of wall time; the condition is checked after each step, so even one that already
        // holds costs one 15 ms step.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor moves the paused looper's clock, so delayed posts run; the real sleep below
            // gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's timers run, then its tasks settle. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Waits until the app's requests stop changing the screen: a short quiet period. */
    public static void settle() {
        // 40 rounds of 10 ms is 400 ms of looper time and at least 400 ms of wall time; the final
        // idle() runs what is due without moving the clock.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end, where the screens ask for the next page. */
    public static void scrollToEnd(RecyclerView list) {
        // An empty adapter gives position -1 here.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // After the jump, a small scroll produces a scroll event with a positive dy.
        list.scrollBy(0, 10);
        advance(600);
    }

    /**
     * Asks for the list's second page with the backend down: the first page must stay whole and
     * the error show once. Then, with the backend back, scrolls to the end again, where the
     * screen must ask for the page once more.
     */
    public static void secondPageFailsThenLoads(RecyclerView list) {
        // The first page holds 10 items.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        backendDown();
        errorToldOnce(() -> scrollToEnd(list));
        Assert.assertEquals(10, list.getAdapter().getItemCount());
        backend();
        // Going back to the top first makes the next scrollToEnd a fresh move to the end.
        list.scrollToPosition(0);
        settle();
        scrollToEnd(list);
    }

    /** The advanced search, opened once its catalogs are stored. */
    public static Buscar buscar() {
        // The first launch only starts the catalog requests; the second instance is built after
        // they are stored, so it reads them as it is created.
        Robolectric.buildActivity(Buscar.class).setup();
        waitUntil(() -> prefs().contains("listaComboUbicaciones") && prefs().contains("listaComboSalarios"));
        return Robolectric.buildActivity(Buscar.class).setup().get();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores the chosen country and state as the app does. */
    public static void chooseCountry(int idPais, String clave, String nombre, String claveEstado, String estado) {
        try {
            PaisBean pais = new PaisBean();
            pais.setIdPais(idPais);
            pais.setClaveManpower(clave);
            pais.setNombrePais(nombre);
            // Fixed coordinates, whatever the country.
            pais.setLatitud("4.57");
            pais.setLongitud("-74.29");
            EstadoBean estadoBean = new EstadoBean();
            estadoBean.setClaveEntidadFed(claveEstado);
            estadoBean.setDescEntidadFed(estado);
            // commit writes synchronously, so the values are in place before the caller goes on.
            prefs().edit().putString("countryConfig", ObjectSerializer.serialize(pais))
                    .putString("stateConfig", ObjectSerializer.serialize(estadoBean))
                    .putBoolean("dialogLocation", true).commit();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void chooseColombia() {
        chooseCountry(12, "CO", "Colombia", "11", "Bogotá D.C.");
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static Object read(String key) {
        try {
            // A missing key passes null on, and any failure becomes an IllegalStateException.
            return ObjectSerializer.deserialize(prefs().getString(key, null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the last message the app showed with Tools' toast. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from the toast's own view; a toast without that view throws a
        // NullPointerException.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tools_toast_message)).getText().toString();
    }

    /** Runs the action, after which the app must tell the general error once, and nothing else. */
    public static void errorToldOnce(Runnable action) {
        // Toasts shown before the action are not counted.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // Settling after the first toast lets a second one show within the quiet period, which
        // then fails the count.
        settle();
        Assert.assertEquals(toasts + 1, ShadowToast.shownToastCount());
        Assert.assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_general), toast());
    }

    /** The message of the last alert that is showing, or null. */
    public static String alert() {
        Dialog dialog = dialogWith(R.id.tools_alert_message);
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tools_alert_message)).getText().toString();
    }

    /** The showing dialog that holds a view with the id, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so the dialog shown last wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    public static void tapAlertButton(int id) {
        // Throws a NullPointerException when no alert is showing.
        dialogWith(R.id.tools_alert_message).findViewById(id).performClick();
        settle();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the TextViews with the id under the view, in order. */
    public static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // A matching view is still searched further when it is a group.
        if (view.getId() == id && view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
