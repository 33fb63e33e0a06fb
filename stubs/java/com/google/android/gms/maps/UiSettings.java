/*
 * Stand-in for Google Maps' UiSettings: the stand-in map draws no zoom controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
