// Stands in for Google Maps' VisibleRegion: the corners and bounds of what the map view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }
}
