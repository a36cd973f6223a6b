// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): the part of the map that the view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    /**
     * Only the bounds; the SDK's VisibleRegion also holds the four corner points.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
