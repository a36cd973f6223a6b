// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): where the camera looks and at which zoom.
package com.google.android.gms.maps.model;

/**
 * No bearing or tilt here, unlike the SDK's.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
