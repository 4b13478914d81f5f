// Stands in for Google Maps' GoogleMapOptions: a MapView constructor argument; the stand-in sets no options.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
