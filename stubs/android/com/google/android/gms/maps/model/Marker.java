// Stands in for Google Maps' Marker: a marker on a GoogleMap, which draws it and shows its info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    /**
     * Title and snippet are fixed when the marker is made in this stub, unlike Google Maps'
     * Marker, which can also change them with setTitle and setSnippet.
     */
    private final String title;
    private final String snippet;
    private LatLng position;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.position = options.getPosition();
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public LatLng getPosition() { return position; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void setPosition(LatLng position) {
        this.position = position;
        map.markerChanged(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
