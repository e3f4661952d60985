/* Stand-in for the Google Maps SDK's Polyline (see SupportMapFragment): a line added to the map, not drawn. */
package com.google.android.gms.maps.model;

public final class Polyline {
    public Polyline() {}
}
