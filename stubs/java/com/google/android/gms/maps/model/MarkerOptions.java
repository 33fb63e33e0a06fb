/*
 * Stand-in for Google Maps' MarkerOptions: the stand-in map draws no positions.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps only the icon and the title: position drops its argument, whereas Google Maps'
 * MarkerOptions keeps it and returns it from getPosition.
 */
public final class MarkerOptions {

    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
