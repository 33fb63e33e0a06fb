/*
 * Stand-in for Google Maps' GoogleMap: no tiles are drawn. Each marker shows as a plain tappable
 * view with its title in the map fragment's view; a tap on it calls the marker-click listener and
 * a tap on the empty map the map-click listener. Camera moves are kept.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final ViewGroup mapView;
    private final LinearLayout markerViews;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private CameraUpdate camera;

    GoogleMap(ViewGroup mapView) {
        this.mapView = mapView;
        markerViews = new LinearLayout(mapView.getContext());
        markerViews.setOrientation(LinearLayout.VERTICAL);
        mapView.addView(markerViews);
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports the last camera target, or 0,0 before any move, unlike Google
                // Maps, which passes the tapped point.
                if (mapClickListener != null)
                    mapClickListener.onMapClick(camera == null ? new LatLng(0, 0) : camera.target);
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void clear() {
        markerViews.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Ignored here; Google Maps draws the location layer and throws SecurityException without
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        TextView view = new TextView(mapView.getContext());
        view.setText(options.getTitle());
        view.setPadding(16, 16, 16, 16);
        final Marker marker = new Marker(options, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
            }
        });
        markerViews.addView(view);
        return marker;
    }
}
