// Stand-in for MapKit's MapView (com.yandex.mapkit.mapview): a plain Android view that owns a MapWindow
// and its Map. It draws the shown polylines, circles and placemark icons over a flat background, pans
// the camera on a drag and turns taps and long taps into map object taps and input listener calls.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CircleMapObject;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.PolylineMapObject;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapWindow mapWindow = new MapWindow(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private long downTime;
    private boolean dragging;
    private CameraPosition dragStart;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public MapWindow getMapWindow() { return mapWindow; }

    public Map getMap() { return mapWindow.getMap(); }

    /**
     * This and onStop do nothing here, so the view draws whenever Android asks it to; in MapKit
     * the map view has to be started with onStart before it renders and is stopped by onStop.
     */
    public void onStart() {}

    public void onStop() {}

    public void onMemoryWarning() {}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mapWindow.onSizeChanged(w, h);
    }

    /**
     * Only one-finger drags and taps are handled, and other pointer events fall to the default
     * branch, so there is no pinch zoom, rotation or tilt as there is in MapKit's map view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Map map = getMap();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                dragging = false;
                dragStart = map.getCameraPosition();
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) dragging = true;
                if (dragging && map.isScrollGesturesEnabled()) panBy(event, false);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (map.isScrollGesturesEnabled()) panBy(event, true);
                } else {
                    boolean longTap = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                    mapWindow.tap(new ScreenPoint(event.getX(), event.getY()), longTap);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Moves the camera so that the world point under the finger's start follows the finger. */
    private void panBy(MotionEvent event, boolean finished) {
        ScreenPoint focus = mapWindow.getFocusPoint();
        ScreenPoint from = new ScreenPoint(focus.getX() - (event.getX() - downX), focus.getY() - (event.getY() - downY));
        Map map = getMap();
        CameraPosition now = map.getCameraPosition();
        mapWindow.moveByGesture(new CameraPosition(dragStart.getTarget(), now.getZoom(), now.getAzimuth(), now.getTilt()), from, finished);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE4));
        List<MapObject> shown = mapWindow.shownObjects();
        float density = getResources().getDisplayMetrics().density;
        for (MapObject object : shown) {
            if (object instanceof PolylineMapObject) {
                PolylineMapObject line = (PolylineMapObject) object;
                List<Point> points = line.getGeometry().getPoints();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getStrokeWidth() * density);
                for (int i = 0; i + 1 < points.size(); i++) {
                    ScreenPoint a = mapWindow.worldToScreenAnywhere(points.get(i));
                    ScreenPoint b = mapWindow.worldToScreenAnywhere(points.get(i + 1));
                    paint.setColor(line.segmentColor(i));
                    canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
                }
            } else if (object instanceof CircleMapObject) {
                CircleMapObject circle = (CircleMapObject) object;
                ScreenPoint c = mapWindow.worldToScreenAnywhere(circle.getGeometry().getCenter());
                double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.getGeometry().getCenter().getLatitude()))
                        / Math.pow(2, getMap().getCameraPosition().getZoom());
                float radius = (float) (circle.getGeometry().getRadius() / metersPerPixel);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c.getX(), c.getY(), radius, paint);
            } else if (object instanceof PlacemarkMapObject) {
                PlacemarkMapObject placemark = (PlacemarkMapObject) object;
                ScreenPoint p = mapWindow.worldToScreenAnywhere(placemark.getGeometry());
                Bitmap image = placemark.getIcon() == null ? null : placemark.getIcon().getImage();
                if (image != null) {
                    float[] box = MapWindow.iconBox(placemark, p, 0);
                    canvas.drawBitmap(image, null, new RectF(box[0], box[1], box[2], box[3]), null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
                    canvas.drawCircle(p.getX(), p.getY(), 6 * density, paint);
                }
            }
        }
    }
}
