// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): an opaque marker image; the plain map view draws markers as dots.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
