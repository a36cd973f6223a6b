// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, which this host
// lacks): the plain view of SupportMapFragment. It hands its GoogleMap to the waiting callbacks
// once it has a size, draws the map, and turns a drag into a camera move and a tap into a click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

final class PlainMapView extends View {

    final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    PlainMapView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getWidth() > 0 && getHeight() > 0) {
            map.handler.post(this::deliver);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (width > 0 && height > 0 && !waiting.isEmpty()) {
            map.handler.post(this::deliver);
        }
    }

    private void deliver() {
        while (!waiting.isEmpty()) {
            waiting.remove(0).onMapReady(map);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger drags move the camera: no pinch, double-tap zoom or fling,
                // whatever UiSettings says, unlike the SDK's map.
                dragging |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragging) {
                    map.drag(lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.settle(null);
                } else {
                    // A touch that stays within touch slop counts as a tap however long it is
                    // held, as there is no long click here.
                    map.tap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.settle(null);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
