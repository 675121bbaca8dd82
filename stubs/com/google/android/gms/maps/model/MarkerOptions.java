/* Stand-in for Google Maps' marker description (see SupportMapFragment). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        // Stored only; this stub has no isDraggable(), unlike the SDK.
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
