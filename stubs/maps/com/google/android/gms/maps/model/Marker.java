/* Stand-in for the Google Maps SDK's Marker (see SupportMapFragment). */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object tag;

    /**
     * Unlike the SDK's Marker, which has setPosition, setTitle and setSnippet, this one fixes
     * those values at construction.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.placeMarkers();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
