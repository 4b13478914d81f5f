// Stands in for Google Maps' CameraUpdate: a camera move that GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this move on the given map. */
    abstract CameraPosition apply(GoogleMap map);
}
