// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): a polygon kept by the plain map; equal only to itself.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon extends MapShape {

    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private boolean clickable;

    /**
     * Points, stroke and fill are fixed at creation: the SDK's setPoints, setFillColor and
     * setStrokeColor are missing, and visibility and z-index always start at true and 0.
     */
    public Polygon(PolygonOptions options, Collection<Object> shapes, Runnable onChange) {
        super(shapes, onChange, true, 0);
        points = new ArrayList<>(options.points);
        holes = new ArrayList<>(options.holes);
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        strokeWidth = options.getStrokeWidth();
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public List<List<LatLng>> getHoles() {
        return new ArrayList<>(holes);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
