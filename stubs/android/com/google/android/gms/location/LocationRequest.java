// Stands in for Play services' LocationRequest: how often location updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    private long interval = 60 * 60 * 1000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
