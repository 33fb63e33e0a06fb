/*
 * Stand-in for Google Maps' Marker: its view shows the title with the icon drawn beside it.
 */
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {

    private final MarkerOptions options;
    private final TextView view;
    private Object tag;

    public Marker(MarkerOptions options, TextView view) {
        this.options = options;
        this.view = view;
        setIcon(options.getIcon());
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        view.setCompoundDrawablesWithIntrinsicBounds(icon == null ? 0 : icon.resourceId, 0, 0, 0);
    }
}
