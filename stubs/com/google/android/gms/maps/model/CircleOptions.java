// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): what a new circle is made of.
package com.google.android.gms.maps.model;

/**
 * Has no getters, unlike the SDK's CircleOptions; Circle reads these fields directly.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = 0xff000000;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }
}
