/*
 * Stand-in for the Facebook SDK (not served with the support library 27): initialising it does
 * nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
