// Stands in for Google Maps' MapView: holds a GoogleMap, draws its markers' icons on a plain background and passes taps to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xffe8e4da;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint defaultIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MapView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setWillNotDraw(false);
        defaultIconPaint.setColor(Color.RED);
    }

    public MapView(Context context, GoogleMapOptions options) {
        this(context);
    }

    /** The callback gets the map on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // The stand-in loads nothing and keeps no state, so the lifecycle calls have nothing to do.
    public void onCreate(Bundle savedInstanceState) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
    public void onLowMemory() { }
    public void onSaveInstanceState(Bundle outState) { }

    /** Like the real map, which draws its info window as a picture, the map takes every touch, also those on the info window. */
    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        map.cameraMoved();
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, MarkerOptions> entry : map.markers.entrySet()) {
            RectF bounds = GoogleMap.iconBounds(entry.getKey(), entry.getValue(), projection);
            Bitmap icon = entry.getValue().getIcon() == null ? null : entry.getValue().getIcon().getBitmap();
            if (icon != null) canvas.drawBitmap(icon, bounds.left, bounds.top, null);
            else canvas.drawOval(bounds, defaultIconPaint);
        }
    }
}
