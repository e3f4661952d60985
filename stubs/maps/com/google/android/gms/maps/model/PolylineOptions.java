/* Stand-in for the Google Maps SDK's PolylineOptions (see SupportMapFragment). */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Starts at 0, unlike the Maps SDK's default of opaque black.
     */
    private int color;
    private float width;
    private CustomCap endCap;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }
    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions width(float width) { this.width = width; return this; }
    public PolylineOptions endCap(CustomCap endCap) { this.endCap = endCap; return this; }
}
