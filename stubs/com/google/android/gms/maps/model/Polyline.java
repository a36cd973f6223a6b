// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): a polyline kept by the plain map; equal only to itself.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline extends MapShape {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean clickable;

    /**
     * Points, color and width are fixed at creation; the SDK's setPoints, setColor and setWidth
     * are missing.
     */
    public Polyline(PolylineOptions options, Collection<Object> shapes, Runnable onChange) {
        super(shapes, onChange, true, 0);
        points = new ArrayList<>(options.points);
        color = options.getColor();
        width = options.getWidth();
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
