/*
 * Stand-in for the Google Maps SDK's Projection (see SupportMapFragment): Web Mercator with 256 dp
 * tiles, so the visible region follows from the camera's target and zoom and the view's size.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double[] center;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
        this.center = toWorld(camera.target);
    }

    double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[] {(latLng.longitude + 180) / 360 * worldSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }

    LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        double[] world = toWorld(location);
        return new Point((int) Math.round(world[0] - center[0] + width / 2.0),
                (int) Math.round(world[1] - center[1] + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(center[0] - width / 2.0 + point.x, center[1] - height / 2.0 + point.y);
    }

    /**
     * Assumes an untilted, unrotated camera, so the bounds are just two corners; the SDK also
     * accounts for tilt and bearing.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
