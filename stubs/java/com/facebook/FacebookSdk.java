/*
 * Stand-in for the Facebook SDK (not served with the support library 27): initialising it only
 * records the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
