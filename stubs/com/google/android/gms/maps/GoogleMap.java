// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): a plain map that keeps its camera and the shapes added, draws them flat on a background
// of the map type's colour, and turns the view's taps into clicks on the shapes or the map.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    // Background by map type: none, normal, satellite, terrain, hybrid.
    private static final int[] BACKGROUNDS = {0xffe0e0e0, 0xfff2efe9, 0xff3b4a3a, 0xffdde8c8, 0xff4a5a3a};
    private static final float MAX_ZOOM = 21;
    private static final double EARTH_RADIUS = 6371009;
    private static final float TAP_REACH = 10;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final Runnable redraw;
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = 1;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnPolylineClickListener polylineClickListener;

    GoogleMap(View view) {
        this.view = view;
        redraw = view::invalidate;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, shapes, redraw));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, shapes, redraw));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, shapes, redraw));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, shapes, redraw));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(new GroundOverlay(options, shapes, redraw));
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        view.invalidate();
        return shape;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * durationMs is ignored, so the 0 from the one-argument form is accepted, though the SDK
     * requires a positive duration; the camera jumps at once, and onCancel is never called.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update.bounds == null ? new CameraPosition(update.target, update.zoom)
                : fit(update.bounds, update.padding);
        view.invalidate();
        settle(callback);
    }

    // The centre of the box and the largest zoom at which it fits the view less the padding.
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        Projection world = new Projection(new CameraPosition(camera.target, 0), 0, 0);
        double west = world.worldX(bounds.southwest.longitude);
        double east = world.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += world.worldSize;
        }
        double north = world.worldY(bounds.northeast.latitude);
        double south = world.worldY(bounds.southwest.latitude);
        // With a view of no size the scale is not above 1, so the zoom is 0; the SDK instead
        // throws IllegalStateException for a bounds update before the map is laid out.
        double scale = Math.min((view.getWidth() - 2 * padding) / (east - west),
                (view.getHeight() - 2 * padding) / (south - north));
        double zoom = scale > 1 ? Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)) : 0;
        return new CameraPosition(world.fromWorld((west + east) / 2, (north + south) / 2), (float) zoom);
    }

    // The camera has stopped: the callback and the idle listener hear of it from the main looper.
    void settle(final CancelableCallback callback) {
        handler.post(() -> {
            if (callback != null) {
                callback.onFinish();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    // A drag by (dx, dy) px moves the camera target the other way.
    void drag(float dx, float dy) {
        camera = new CameraPosition(getProjection().fromScreen(view.getWidth() / 2.0 + dx,
                view.getHeight() / 2.0 + dy), camera.zoom);
        view.invalidate();
    }

    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Object shape = shapes.get(i);
            if (shape instanceof Polygon && ((Polygon) shape).isClickable() && ((Polygon) shape).isVisible()
                    && holds(projection, (Polygon) shape, x, y)) {
                if (polygonClickListener != null) {
                    polygonClickListener.onPolygonClick((Polygon) shape);
                }
                return;
            }
        }
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Object shape = shapes.get(i);
            if (shape instanceof Polyline && ((Polyline) shape).isClickable() && ((Polyline) shape).isVisible()
                    && near(projection, (Polyline) shape, x, y)) {
                if (polylineClickListener != null) {
                    polylineClickListener.onPolylineClick((Polyline) shape);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    // Even-odd rule over the outline and the holes.
    private static boolean holds(Projection projection, Polygon polygon, float x, float y) {
        List<List<LatLng>> rings = polygon.getHoles();
        rings.add(polygon.getPoints());
        boolean inside = false;
        for (List<LatLng> ring : rings) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                PointF a = projection.toScreen(ring.get(i));
                PointF b = projection.toScreen(ring.get(j));
                if ((a.y > y) != (b.y > y) && x < a.x + (y - a.y) * (b.x - a.x) / (b.y - a.y)) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    private static boolean near(Projection projection, Polyline polyline, float x, float y) {
        List<LatLng> points = polyline.getPoints();
        for (int i = 1; i < points.size(); i++) {
            PointF a = projection.toScreen(points.get(i - 1));
            PointF b = projection.toScreen(points.get(i));
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double length = dx * dx + dy * dy;
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length));
            if (Math.hypot(x - a.x - t * dx, y - a.y - t * dy) <= polyline.getWidth() / 2 + TAP_REACH) {
                return true;
            }
        }
        return false;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUNDS[mapType]);
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Ground overlays have no branch here, so they are kept but never drawn, unlike the SDK,
        // which draws their image.
        for (Object shape : shapes) {
            if (shape instanceof Polygon && ((Polygon) shape).isVisible()) {
                Polygon polygon = (Polygon) shape;
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                trace(path, projection, polygon.getPoints(), true);
                for (List<LatLng> hole : polygon.getHoles()) {
                    trace(path, projection, hole, true);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                stroke(canvas, paint, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
            } else if (shape instanceof Polyline && ((Polyline) shape).isVisible()) {
                Polyline polyline = (Polyline) shape;
                Path path = new Path();
                // Polylines draw as a plain stroke of colour and width only, with none of the
                // SDK's patterns, joints or caps.
                trace(path, projection, polyline.getPoints(), false);
                stroke(canvas, paint, path, polyline.getColor(), polyline.getWidth());
            } else if (shape instanceof Circle && ((Circle) shape).isVisible()) {
                Circle circle = (Circle) shape;
                PointF centre = projection.toScreen(circle.getCenter());
                PointF north = projection.toScreen(new LatLng(circle.getCenter().latitude
                        + Math.toDegrees(circle.getRadius() / EARTH_RADIUS), circle.getCenter().longitude));
                Path path = new Path();
                path.addCircle(centre.x, centre.y, centre.y - north.y, Path.Direction.CW);
                // Circles get a fixed 4 px outline and no fill, whatever their stroke width and
                // fill colour, both of which the SDK draws.
                stroke(canvas, paint, path, circle.getStrokeColor(), 4);
            } else if (shape instanceof Marker && ((Marker) shape).isVisible()) {
                PointF point = projection.toScreen(((Marker) shape).getPosition());
                paint.setStyle(Paint.Style.FILL);
                // Every marker is the same red dot of radius 8 px, whatever its icon or anchor;
                // the SDK draws the icon.
                paint.setColor(0xffd32f2f);
                canvas.drawCircle(point.x, point.y, 8, paint);
            }
        }
    }

    private static void trace(Path path, Projection projection, List<LatLng> points, boolean close) {
        for (int i = 0; i < points.size(); i++) {
            PointF point = projection.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (close) {
            path.close();
        }
    }

    private static void stroke(Canvas canvas, Paint paint, Path path, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        handler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    // Accepted; the plain map has no buildings, location layer, padding, info windows, marker taps
    // or drags, and no clicks on circles or ground overlays.
    public void setBuildingsEnabled(boolean enabled) {
    }

    /**
     * Never throws here; the SDK throws SecurityException when no location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
    }

    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
    }
}
