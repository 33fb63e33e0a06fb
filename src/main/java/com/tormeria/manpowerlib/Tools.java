/*
 * Two static dialog slots carry state across screens: a new loading dialog or alert replaces what
 * its slot held, and the close helpers dismiss only what the slot points to. Toasts are posted to
 * the UI thread, so background work can call them. Local favourites live as one comma-joined
 * string in the given preferences file, and the profile picture as a single file in the app's
 * private profile directory that each copy overwrites.
 */
package com.tormeria.manpowerlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by every screen: loading and alert dialogs, messages, connection checks, number
 * parsing, money format, local favourites and the local profile picture.
 */
public class Tools {

    /**
     * Key of the comma-joined id string inside the prefsName file.
     */
    private static final String LOCAL_FAVORITES = "localFavorites";

    /** The loading dialog opened by showLoad, closed by closeLoad. */
    private static Dialog load = null;
    /** The last alert built by alertOne or alertTwo, closed by closeAlert. */
    private static Dialog alert = null;

    //region dialogs
    public static void showLoad(Activity activity, int type) {
        // Closing first means only one loading dialog is tracked, so a second showLoad does not
        // leave the first one open.
        closeLoad();
        load = new Dialog(activity);
        load.requestWindowFeature(Window.FEATURE_NO_TITLE);
        load.setContentView(R.layout.tools_load);
        load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable: only closeLoad removes it, so every showLoad needs a matching closeLoad.
        load.setCancelable(false);
        load.show();
    }

    public static void closeLoad() {
        dismiss(load);
        // Clearing the slot makes a repeated closeLoad do nothing.
        load = null;
    }

    /** Dismisses a dialog that may be gone already, or whose activity is gone. */
    private static void dismiss(Dialog dialog) {
        try {
            // isShowing guards against dismissing twice; the IllegalArgumentException caught below
            // comes from a window no longer attached to the window manager, and it is only logged.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * An alert with one button, btn_one; the caller sets its listener and shows it.
     */
    public static Dialog alertOne(Activity activity, String message, String textBtnOne, int styleOne) {
        Dialog dialog = alertDialog(activity, R.layout.tools_alert_one, message);
        styleButton((Button) dialog.findViewById(R.id.btn_one), textBtnOne, styleOne);
        return dialog;
    }

    /**
     * An alert with two buttons: textBtnOne labels btn_one and textBtnTwo labels btn_two.
     */
    public static Dialog alertTwo(Activity activity, String message, String textBtnOne, int styleOne, String textBtnTwo, int styleTwo) {
        Dialog dialog = alertDialog(activity, R.layout.tools_alert_two, message);
        styleButton((Button) dialog.findViewById(R.id.btn_one), textBtnOne, styleOne);
        styleButton((Button) dialog.findViewById(R.id.btn_two), textBtnTwo, styleTwo);
        return dialog;
    }

    private static Dialog alertDialog(Activity activity, int layout, String message) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fade;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        // Back and outside taps do nothing, so a button listener has to dismiss it.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tools_alert_message)).setText(message);
        // Each new alert takes the slot, so closeAlert reaches only the newest; an older alert
        // that is still shown has to be dismissed through its own reference.
        alert = dialog;
        return dialog;
    }

    /** Style 1 is the blue button, any other the orange one. */
    private static void styleButton(Button button, String text, int style) {
        button.setText(text);
        // Style 2, 0 or -1 all give the orange button.
        button.setBackgroundResource(style == 1 ? R.drawable.tools_btn_blue : R.drawable.tools_btn_orange);
    }

    public static void closeAlert() {
        dismiss(alert);
        alert = null;
    }
    //endregion

    //region messages
    public static void showDlgToast(Activity activity, String message) {
        toast(activity, message, Toast.LENGTH_LONG);
    }

    public static void showDlgToastShort(Activity activity, String message) {
        toast(activity, message, Toast.LENGTH_SHORT);
    }

    private static void toast(final Activity activity, final String message, final int duration) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(activity).inflate(R.layout.tools_toast, null);
                ((TextView) view.findViewById(R.id.tools_toast_message)).setText(message);
                Toast toast = new Toast(activity.getApplicationContext());
                toast.setDuration(duration);
                toast.setView(view);
                toast.show();
            }
        });
    }

    public static void ErrorGenerar(Activity activity) {
        showDlgToast(activity, activity.getString(R.string.error_general));
    }

    public static void ErrorConexionInternet(Activity activity) {
        showDlgToast(activity, activity.getString(R.string.alerta_internet));
    }

    public static void ErrorConexionInternetSolo(Activity activity) {
        // Same text as ErrorConexionInternet, shown for LENGTH_SHORT instead of LENGTH_LONG.
        showDlgToastShort(activity, activity.getString(R.string.alerta_internet));
    }

    public static void ErrorNoEmail(Activity activity) {
        showDlgToast(activity, activity.getString(R.string.error_no_email));
    }
    //endregion

    //region keyboard
    public static void cerrarTeclado(Activity activity) {
        // Uses the decor view's window token, which every view in that window shares.
        CerrarTeclado(activity.getWindow().getDecorView(), activity);
    }

    public static void CerrarTeclado(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view not looked up yet (a screen left from onCreate) falls back to the window's.
        imm.hideSoftInputFromWindow((view != null ? view : activity.getWindow().getDecorView()).getWindowToken(), 0);
    }
    //endregion

    //region checks
    public static boolean comprobarConexion(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, for example in airplane mode.
        return info != null && info.isConnected();
    }

    /** True for a JSON object or a JSON array. */
    public static boolean isJSONValid(String text) {
        // Tries an object first, then an array: "{}" and "[]" pass, plain text fails.
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isLocationEnabled(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts; a device with only one of them on still
        // passes.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The device's country (ISO 3166 alpha-2) from the SIM or the network, or "" when unknown. */
    public static String getUserCountry(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();
        // The SIM's value is used when it has two letters; otherwise the network operator's
        // country is tried, for example on a device without a SIM.
        if (country == null || country.length() != 2) country = tm.getNetworkCountryIso();
        // Upper-cased with Locale.US, so "co" becomes "CO" whatever the device language.
        return country != null && country.length() == 2 ? country.toUpperCase(Locale.US) : "";
    }

    public static boolean isGooglePlayAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }
    //endregion

    //region numbers and text
    public static int returnInteger(String value) {
        try {
            // trim accepts " 12 " as 12; null, "", "1.5" and other non-integers all give 0, so a 0
            // result cannot be told apart from a real zero.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double returnDouble(String value) {
        try {
            // "3.5" gives 3.5, while "" or null gives 0.0.
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean returnBoolean(String value) {
        // "TRUE", " true " and "1" are true; "yes", "2" and null are false.
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }

    /** The amount in the currency format of the country with that key, without decimals. */
    public static String moneyFormatNotDecimal(double amount, String countryKey) {
        // The country key becomes the locale's region, so "CO" uses Spanish-Colombian currency
        // rules.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es", countryKey));
        // With both limits at 0 the amount is rounded to whole units using NumberFormat's default
        // half-even rounding, so 1500.5 shows as 1500 and 1501.5 as 1502.
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        return format.format(amount);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The single-argument form is deprecated on newer Android versions, hence the suppression.
        return Html.fromHtml(html);
    }
    //endregion

    //region local favourites
    /**
     * Adds the vacancy to the comma-separated "localFavorites" ids; false when it is already there.
     */
    public static boolean addFavoritesLocal(Activity activity, String idVacante, String prefsName) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The list is read fresh on every call, so callers never work on a stale copy.
        List<String> ids = localFavorites(prefs);
        // Ids are compared after trimming, so " 503" and "503" are the same favourite.
        if (ids.contains(idVacante.trim())) return false;
        ids.add(idVacante.trim());
        // commit writes synchronously and returns whether the write was stored; "503" plus "610"
        // gives "503,610".
        return prefs.edit().putString(LOCAL_FAVORITES, join(ids)).commit();
    }

    public static boolean removeFavoritesLocal(Activity activity, String idVacante, String prefsName) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        List<String> ids = localFavorites(prefs);
        // The && short-circuits, so an id that is not in the list returns false and writes
        // nothing.
        return ids.remove(idVacante.trim()) && prefs.edit().putString(LOCAL_FAVORITES, join(ids)).commit();
    }

    private static List<String> localFavorites(SharedPreferences prefs) {
        List<String> ids = new ArrayList<>();
        // A missing value splits into one empty piece, which is dropped, so the list starts empty;
        // stray commas and spaces such as "503,,610 " also reduce to 503 and 610.
        for (String id : Arrays.asList(prefs.getString(LOCAL_FAVORITES, "").split(","))) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        // The comma goes before every id except the first, so no trailing comma is stored.
        for (String id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }
    //endregion

    //region share
    public static void compartirRedesSociales(Activity activity, String subject, String pathSegment, String title, String shareBaseUrl) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The text is the title, a line break, then shareBaseUrl and pathSegment joined with
        // nothing between them.
        share.putExtra(Intent.EXTRA_TEXT, title + "\n" + shareBaseUrl + pathSegment);
        // The chooser uses subject as its title too.
        activity.startActivity(Intent.createChooser(share, subject));
    }
    //endregion

    //region profile picture
    private static File profileFile(Activity activity) {
        // getDir creates the directory when it is missing; the file name is fixed, so only one
        // picture is kept.
        return new File(activity.getDir("profile", Context.MODE_PRIVATE), "profile.jpg");
    }

    /** Copies the picture into the app's profile file and returns that file's Uri, or null. */
    public static Uri createLocalFile(Activity activity, Uri source) {
        File file = profileFile(activity);
        // try-with-resources closes both streams; any failure, such as an unreadable source or a
        // full disk, returns null and can leave the file partly written.
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    public static Bitmap getLocalFile(Activity activity) {
        File file = profileFile(activity);
        // decodeFile returns null for a file it cannot decode, so null means either no picture or
        // an unreadable one.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void deleteLocalFile(Activity activity) {
        File file = profileFile(activity);
        if (file.exists()) file.delete();
    }

    public static String getRealPathFromURI(Activity activity, Uri uri) {
        // Uris that are not content ones, such as file Uris, return their path as it is.
        if (!"content".equals(uri.getScheme())) return uri.getPath();
        // Asks the media provider for the DATA column; no cursor, no row or a query error falls
        // back to the Uri's path.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }
    //endregion
}
