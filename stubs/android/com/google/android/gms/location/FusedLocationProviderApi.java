// Stands in for Play services' fused location provider: updates from Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Updates on the main looper from each enabled provider; the newest last known fix, if any, comes first.
     * Needs the location permission (SecurityException otherwise).
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        removeLocationUpdates(client, listener);
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        registered.put(listener, forward);
        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            // Unlike Play services, which calls the listener on the calling thread's looper, this
            // stub always delivers on the main looper. Each enabled provider reports on its own,
            // with no fusing of the two, and the minimum distance is fixed at zero.
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) lastKnown = location;
        }
        if (lastKnown == null) return;
        final Location first = lastKnown;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (registered.get(listener) == forward) forward.onLocationChanged(first);
            }
        });
    }

    /**
     * Returns nothing, where the real method returns a PendingResult.
     */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
    }
}
