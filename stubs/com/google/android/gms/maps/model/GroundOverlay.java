// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): a ground overlay kept by the plain map, which does not draw its image.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay extends MapShape {

    /**
     * Keeps only visibility and z-index; image, bounds and bearing are dropped, while the SDK's
     * GroundOverlay returns them.
     */
    public GroundOverlay(GroundOverlayOptions options, Collection<Object> shapes, Runnable onChange) {
        super(shapes, onChange, options.visible, options.zIndex);
    }
}
