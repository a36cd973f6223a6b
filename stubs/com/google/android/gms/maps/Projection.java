// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): Web Mercator between degrees and view pixels, the world 256 px wide at zoom 0 and twice
// as wide at each zoom step, the camera target at the middle of the view.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    final double worldSize;
    private final double left;
    private final double top;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        worldSize = 256 * Math.pow(2, camera.zoom);
        left = worldX(camera.target.longitude) - width / 2.0;
        top = worldY(camera.target.latitude) - height / 2.0;
        this.width = width;
        this.height = height;
    }

    double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360 - 180);
    }

    /**
     * Package-private with float points; the SDK instead exposes toScreenLocation and
     * fromScreenLocation with integer Points.
     */
    PointF toScreen(LatLng point) {
        return new PointF((float) (worldX(point.longitude) - left), (float) (worldY(point.latitude) - top));
    }

    LatLng fromScreen(double x, double y) {
        return fromWorld(x + left, y + top);
    }

    /**
     * Only bounds are given here, not the separate corners of the SDK's region.
     */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }
}
