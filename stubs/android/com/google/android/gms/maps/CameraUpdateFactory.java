// Stands in for Google Maps' CameraUpdateFactory: the camera moves the app makes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                CameraPosition camera = map.getCameraPosition();
                return new CameraPosition(target, camera.zoom, camera.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                return new CameraPosition(target, zoom, map.getCameraPosition().bearing);
            }
        };
    }

    /** Centres the bounds, at the largest zoom that fits them into width × height less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                if (width - 2 * padding <= 0 || height - 2 * padding <= 0) throw new IllegalStateException("View size too small after padding");
                double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
                if (spanX < 0) spanX += 1;
                double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
                double zoom0 = Projection.worldSize(0, map.density());
                double scale = Math.min((width - 2 * padding) / (spanX * zoom0), (height - 2 * padding) / (spanY * zoom0));
                float zoom = (float) (Math.log(scale) / Math.log(2));
                // This stub keeps the map's current bearing, whereas the Google Maps bounds update
                // sets bearing and tilt to 0.
                return new CameraPosition(bounds.getCenter(), zoom, map.getCameraPosition().bearing);
            }
        };
    }
}
