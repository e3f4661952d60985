/* Stand-in for the Google Maps SDK's CustomCap (see SupportMapFragment): a bitmap at a line's end. */
package com.google.android.gms.maps.model;

public final class CustomCap {
    private final BitmapDescriptor bitmapDescriptor;
    private final float refWidth;

    public CustomCap(BitmapDescriptor bitmapDescriptor, float refWidth) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.refWidth = refWidth;
    }
}
