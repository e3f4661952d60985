/*
 * Stand-in for the Google Maps SDK's GoogleMap (see SupportMapFragment). It keeps the camera, the
 * markers and the polylines and draws no tiles. Markers show as their icons in the map's view; a tap
 * on one opens its info window, drawn by the app's InfoWindowAdapter, and a tap on that window calls
 * the info-window click listener. With my location enabled it follows the phone's LocationManager.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveStartedListener { void onCameraMoveStarted(int reason); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private boolean myLocationEnabled;
    private View infoWindow;
    private final LocationListener locationListener = location -> {
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    };

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeMarkers());
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        followLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        followLocation();
    }

    private void followLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        if (!myLocationEnabled || myLocationChangeListener == null) return;
        Location last = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            if (last == null) last = manager.getLastKnownLocation(provider);
        }
        if (last != null) {
            Location fix = last;
            view.post(() -> locationListener.onLocationChanged(fix));
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
        camera = update.position(view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
        placeMarkers();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /**
     * Jumps at once like moveCamera, calling the listeners synchronously; the SDK animates over
     * time and calls onCameraMove repeatedly along the way.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        ImageView icon = new ImageView(view.getContext());
        icon.setTag(marker);
        icon.setOnClickListener(v -> marker.showInfoWindow());
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        placeMarkers();
        return marker;
    }

    /**
     * Ignores the options and draws nothing, unlike the SDK, which draws the line on the map.
     */
    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public void clear() {
        markers.clear();
        view.removeAllViews();
        infoWindow = null;
    }

    /** Shows the marker's info window on the map; called by Marker.showInfoWindow. */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) view.removeView(infoWindow);
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        // Without an adapter, or when it returns null for both, only the title shows; the SDK's
        // default window also shows the snippet.
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindow = window;
        // The adapter's view is added as a live view that takes clicks; the SDK draws it as a
        // still image, so controls inside it don't respond.
        view.addView(window);
    }

    /** Redraws the icons of the markers where the camera puts them. */
    public void placeMarkers() {
        Projection projection = getProjection();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (!(child.getTag() instanceof Marker)) continue;
            Marker marker = (Marker) child.getTag();
            if (marker.getIcon() != null) ((ImageView) child).setImageBitmap(marker.getIcon().getBitmap());
            Point point = projection.toScreenLocation(marker.getPosition());
            child.setX(point.x - child.getWidth() / 2f);
            child.setY(point.y - child.getHeight());
        }
    }
}
