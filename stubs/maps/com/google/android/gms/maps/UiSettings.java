/* Stand-in for the Google Maps SDK's UiSettings (see SupportMapFragment): it keeps the settings. */
package com.google.android.gms.maps;

/**
 * Only stores the values; this map draws no controls to apply them to.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
}
