// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): keeps the map's control switches; the plain map view shows no controls.
package com.google.android.gms.maps;

/**
 * Only setters here, with no getters such as isCompassEnabled, and the stored values change
 * nothing on screen.
 */
public final class UiSettings {

    private boolean compassEnabled;
    private boolean mapToolbarEnabled;
    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled;
    private boolean zoomGesturesEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
