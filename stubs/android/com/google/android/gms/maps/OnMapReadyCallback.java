// Stands in for Google Maps' OnMapReadyCallback: MapView.getMapAsync's callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
