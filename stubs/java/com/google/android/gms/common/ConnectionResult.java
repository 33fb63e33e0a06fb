/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base is not served for the
 * support library 27).
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
