// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): what every shape on the plain map shares; onChange asks the map view to redraw.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * The SDK has no such shared superclass; its Marker, Circle and other shapes each stand alone.
 */
abstract class MapShape {

    private final Collection<Object> shapes;
    private final Runnable onChange;
    private boolean visible;
    private float zIndex;
    private Object tag;

    MapShape(Collection<Object> shapes, Runnable onChange, boolean visible, float zIndex) {
        this.shapes = shapes;
        this.onChange = onChange;
        this.visible = visible;
        this.zIndex = zIndex;
    }

    void changed() {
        onChange.run();
    }

    public void remove() {
        shapes.remove(this);
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
