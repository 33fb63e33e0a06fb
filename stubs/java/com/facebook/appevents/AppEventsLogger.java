/*
 * Stand-in for the Facebook SDK's AppEventsLogger: app activations are counted, nothing is sent.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static int activations;

    public static synchronized void activateApp(Application application) {
        activations++;
    }
}
