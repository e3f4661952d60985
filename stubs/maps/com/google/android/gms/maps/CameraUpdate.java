/*
 * Stand-in for the Google Maps SDK's CameraUpdate (see SupportMapFragment): a target and zoom, or
 * bounds that are fitted into the map view as the SDK does, in Web Mercator.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Here the fitted zoom stops at a fixed 21, while the SDK limits it by the map's maximum zoom
     * level, which varies with map type and place.
     */
    CameraPosition position(int width, int height, float density) {
        if (bounds == null) return new CameraPosition(target, zoom);
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Layout has not yet occurred for the map view.");
        }
        Projection world = new Projection(new CameraPosition(new LatLng(0, 0), 0), 0, 0, density);
        double[] sw = world.toWorld(bounds.southwest);
        double[] ne = world.toWorld(bounds.northeast);
        double scale = Math.min((width - 2.0 * padding) / Math.max(ne[0] - sw[0], 1e-9),
                (height - 2.0 * padding) / Math.max(sw[1] - ne[1], 1e-9));
        float fitted = (float) Math.min(21, Math.log(scale) / Math.log(2));
        return new CameraPosition(world.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2), fitted);
    }
}
