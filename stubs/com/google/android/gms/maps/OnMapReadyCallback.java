// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): told when the plain map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
