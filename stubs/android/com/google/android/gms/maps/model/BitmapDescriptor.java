// Stands in for Google Maps' BitmapDescriptor: a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Not in the real API: the stand-in MapView draws this bitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
