// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): what a new ground overlay (an image laid on the map) is made of.
package com.google.android.gms.maps.model;

/**
 * Has no getters, unlike the SDK's class; GroundOverlay reads only visible and zIndex.
 */
public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLngBounds bounds;
    float bearing;
    boolean visible = true;
    float zIndex;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
