// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): a circle kept by the plain map, its radius in metres.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Starts visible at z-index 0 whatever was asked; the SDK's Circle takes both from CircleOptions,
 * which here has no visible or zIndex setters.
 */
public final class Circle extends MapShape {

    private final LatLng center;
    private final double radius;
    private final int strokeColor;

    public Circle(CircleOptions options, Collection<Object> shapes, Runnable onChange) {
        super(shapes, onChange, true, 0);
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
