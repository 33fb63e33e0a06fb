/*
 * Stand-in for Google Maps' MapsInitializer (play-services-maps is not served for the support
 * library 27): the stand-in map needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * Always returns 0 (ConnectionResult.SUCCESS) without loading anything, unlike Google Maps.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
