/*
 * Stand-in for Google Maps' Marker: a marker on a GoogleMap, kept in that map's list of markers
 * until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> markers;
    private final LatLng position;
    private final String title;

    /** Made by GoogleMap.addMarker, which passes its list of markers. */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public void remove() {
        markers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
