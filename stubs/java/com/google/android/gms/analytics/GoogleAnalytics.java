/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry here serves for the
 * support library 27: it hands out trackers that keep their hits in memory and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker for the configuration in the given res/xml resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
