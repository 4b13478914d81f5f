// Stands in for Google Maps' UiSettings: the stand-in map has no gestures, controls, compass or toolbar to switch.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setZoomGesturesEnabled(boolean enabled) { }
    public void setCompassEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
    public void setZoomControlsEnabled(boolean enabled) { }
}
