// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): a marker kept by the plain map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker extends MapShape {

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    /**
     * Anchor, rotation, draggable and flat from the options are dropped; the SDK's Marker keeps
     * them and gives them back.
     */
    public Marker(MarkerOptions options, Collection<Object> shapes, Runnable onChange) {
        super(shapes, onChange, true, 0);
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
