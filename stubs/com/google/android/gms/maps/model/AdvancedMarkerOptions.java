// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): android-maps-utils' MarkerManager names this type, so it has to exist; a plain marker.
package com.google.android.gms.maps.model;

/**
 * Adds none of the SDK's advanced-marker options.
 */
public class AdvancedMarkerOptions extends MarkerOptions {
}
