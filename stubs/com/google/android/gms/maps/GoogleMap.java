/*
 * Stand-in for Google Maps' map (see SupportMapFragment): keeps the markers and the camera's centre
 * and writes them on the fragment's text view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public final class GoogleMap {

    private final TextView view;
    private final ArrayList<LatLng> markers = new ArrayList<>();
    private LatLng center = new LatLng(0, 0);

    GoogleMap(TextView view) {
        this.view = view;
    }

    /**
     * Returns nothing here, whereas the Maps SDK's addMarker returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options.getPosition());
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void moveCamera(CameraUpdate update) {
        center = update.target;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder(format(center));
        for (LatLng marker : markers) {
            text.append("\nmarker ").append(format(marker));
        }
        view.setText(text);
    }

    private static String format(LatLng at) {
        return String.format(Locale.US, "%.5f, %.5f", at.latitude, at.longitude);
    }
}
