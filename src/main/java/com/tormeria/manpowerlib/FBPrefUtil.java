package com.tormeria.manpowerlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook sign-in token and user data in the app's preferences.
 */
public class FBPrefUtil {

    private final Activity activity;

    public FBPrefUtil(Activity activity) {
        this.activity = activity;
    }

    /** Forgets the stored Facebook token and user data. */
    public void clearToken() {
        SharedPreferences prefs = activity.getSharedPreferences("fbPrefs", Context.MODE_PRIVATE);
        // clear removes every key in fbPrefs. commit writes synchronously, so the data is gone
        // when this returns.
        prefs.edit().clear().commit();
    }
}
