// Stands in for Play services' LocationServices: the fused location provider.
package com.google.android.gms.location;

public final class LocationServices {
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
