// Stands in for Google Maps' GoogleMap: keeps camera, markers, polylines and listeners; its MapView draws the markers and passes taps.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    /** android-maps-utils' MarkerManager implements it; the stand-in has no marker dragging. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    /** Tap area of a marker without an icon, in pixels. */
    static final int DEFAULT_ICON_SIZE = 24;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** In drawing order: the last one is on top. */
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
    private float maxZoom = 21;
    private int markerCount;
    private boolean cameraChangePending;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindow;

    /** The stand-in draws no my-location dot, so the fixes are not kept. */
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override public void onLocationChanged(Location location) {
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() { return camera; }
    public UiSettings getUiSettings() { return uiSettings; }
    public float getMinZoomLevel() { return MIN_ZOOM; }
    public void setMaxZoomPreference(float maxZoom) { this.maxZoom = maxZoom; }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.apply(this);
        // The bearing is stored but Projection never uses it, so this map never draws rotated,
        // unlike the real one.
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(maxZoom, position.zoom)), position.bearing);
        cameraMoved();
    }

    /** The stand-in does not animate: the camera jumps. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void stopAnimation() {
    }

    /** The stand-in draws a plain background, so a style changes nothing. */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.put(marker, options);
        view.invalidate();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        // Polylines are only kept: MapView draws none of them. This method returns nothing, where
        // the real addPolyline returns a Polyline.
        polylines.add(options);
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { onCameraChangeListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** The map activates the source while its my-location layer is on. */
    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled && locationSource != null) locationSource.activate(myLocationListener);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here, while the real setMyLocationEnabled throws
        // SecurityException without it.
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) locationSource.activate(myLocationListener);
        else locationSource.deactivate();
    }

    /** Not in the real API: Marker.showInfoWindow. Shows the adapter's view (else the title and snippet) above the marker. */
    public void showInfoWindow(Marker marker) {
        if (!markers.containsKey(marker)) return;
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // The adapter's contents view is shown bare, while the real map puts getInfoContents
        // inside its default info-window frame.
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            window = text;
        }
        hideInfoWindow();
        if (window == null) return;
        if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
        infoWindowMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    /** Not in the real API: Marker.remove. */
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) hideInfoWindow();
        markers.remove(marker);
        view.invalidate();
    }

    /** Not in the real API: Marker.setPosition. */
    public void markerChanged(Marker marker) {
        if (marker == infoWindowMarker) placeInfoWindow();
        view.invalidate();
    }

    /** A tap at view coordinates: the shown info window, else the topmost marker there, else nothing (closes the info window). */
    void onTap(float x, float y) {
        if (infoWindow != null && x >= infoWindow.getX() && x < infoWindow.getX() + infoWindow.getMeasuredWidth()
                && y >= infoWindow.getY() && y < infoWindow.getY() + infoWindow.getMeasuredHeight()) {
            if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            return;
        }
        Projection projection = getProjection();
        Marker tapped = null;
        for (Map.Entry<Marker, MarkerOptions> entry : markers.entrySet()) {
            RectF icon = iconBounds(entry.getKey(), entry.getValue(), projection);
            if (x >= icon.left && x <= icon.right && y >= icon.top && y <= icon.bottom) tapped = entry.getKey();
        }
        if (tapped == null) {
            hideInfoWindow();
        } else if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(tapped)) {
            tapped.showInfoWindow();
        }
    }

    /** Where the marker's icon is drawn in the view: its anchor on the projected position. */
    static RectF iconBounds(Marker marker, MarkerOptions options, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap();
        float width = icon == null ? DEFAULT_ICON_SIZE : icon.getWidth();
        float height = icon == null ? DEFAULT_ICON_SIZE : icon.getHeight();
        float left = point.x - options.getAnchorU() * width;
        float top = point.y - options.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    /** The camera or the view's size changed: redraw, then tell the listeners on the main looper. */
    void cameraMoved() {
        placeInfoWindow();
        view.invalidate();
        // Several moves before the posted task runs give a single onCameraChange, carrying the
        // latest camera, and a single onCameraIdle. A view size change counts as a move here too.
        if (cameraChangePending) return;
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override public void run() {
                cameraChangePending = false;
                if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
                if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
            }
        });
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private void placeInfoWindow() {
        if (infoWindow == null) return;
        infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        RectF icon = iconBounds(infoWindowMarker, markers.get(infoWindowMarker), getProjection());
        infoWindow.setTranslationX(icon.centerX() - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(icon.top - infoWindow.getMeasuredHeight());
    }

    private void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }
}
