// Stand-in for MapKit's MapWindow (com.yandex.mapkit.map): the map's window onto the MapView; converts
// between screen and world points by projecting the camera target onto the focus point (the view's
// centre unless set) at the camera's zoom and azimuth.
package com.yandex.mapkit.map;

import android.graphics.Bitmap;
import android.graphics.PointF;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.geo.Projections;
import com.yandex.mapkit.geometry.geo.XYPoint;
import com.yandex.mapkit.mapview.MapView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapWindow {
    private final MapView view;
    private final Map map;
    private ScreenRect focusRect;
    private ScreenPoint focusPoint;
    private final List<SizeChangedListener> sizeChangedListeners = new CopyOnWriteArrayList<>();

    public MapWindow(MapView view) {
        this.view = view;
        this.map = new Map(this);
    }

    public Map getMap() { return map; }
    public boolean isValid() { return true; }
    public int width() { return view.getWidth(); }
    public int height() { return view.getHeight(); }
    public ScreenRect getFocusRect() { return focusRect; }
    public void setFocusRect(ScreenRect focusRect) { this.focusRect = focusRect; requestRender(); }
    public ScreenPoint getFocusPoint() { return focusPoint != null ? focusPoint : new ScreenPoint(width() / 2f, height() / 2f); }
    public void setFocusPoint(ScreenPoint focusPoint) { this.focusPoint = focusPoint; requestRender(); }
    public void addSizeChangedListener(SizeChangedListener listener) { sizeChangedListeners.add(listener); }
    public void removeSizeChangedListener(SizeChangedListener listener) { sizeChangedListeners.remove(listener); }

    /** The world point under a screen point, or null when the point is outside the window. */
    public Point screenToWorld(ScreenPoint screenPoint) {
        if (screenPoint.getX() < 0 || screenPoint.getY() < 0 || screenPoint.getX() > width() || screenPoint.getY() > height()) return null;
        return screenToWorldAnywhere(screenPoint);
    }

    /** The screen point of a world point, or null when it falls outside the window. */
    public ScreenPoint worldToScreen(Point worldPoint) {
        ScreenPoint point = worldToScreenAnywhere(worldPoint);
        if (point.getX() < 0 || point.getY() < 0 || point.getX() > width() || point.getY() > height()) return null;
        return point;
    }

    Point screenToWorldAnywhere(ScreenPoint screenPoint) {
        return screenToWorld(map.getCameraPosition(), screenPoint);
    }

    Point screenToWorld(CameraPosition camera, ScreenPoint screenPoint) {
        ScreenPoint focus = getFocusPoint();
        double dx = screenPoint.getX() - focus.getX();
        double dy = screenPoint.getY() - focus.getY();
        double a = Math.toRadians(camera.getAzimuth());
        XYPoint target = Projections.toXY(camera.getTarget(), camera.getZoom());
        XYPoint xy = new XYPoint(target.getX() + dx * Math.cos(a) - dy * Math.sin(a), target.getY() + dx * Math.sin(a) + dy * Math.cos(a));
        return Projections.toWorld(xy, camera.getZoom());
    }

    public ScreenPoint worldToScreenAnywhere(Point worldPoint) {
        CameraPosition camera = map.getCameraPosition();
        ScreenPoint focus = getFocusPoint();
        XYPoint target = Projections.toXY(camera.getTarget(), camera.getZoom());
        XYPoint xy = Projections.toXY(worldPoint, camera.getZoom());
        double wx = xy.getX() - target.getX();
        double wy = xy.getY() - target.getY();
        double a = Math.toRadians(camera.getAzimuth());
        return new ScreenPoint((float) (focus.getX() + wx * Math.cos(a) + wy * Math.sin(a)), (float) (focus.getY() - wx * Math.sin(a) + wy * Math.cos(a)));
    }

    /** Width and height that a geometry must fit: the focus rect's, else the window's (256 while unmeasured). */
    float[] focusSize() {
        if (focusRect != null) {
            float w = focusRect.getBottomRight().getX() - focusRect.getTopLeft().getX();
            float h = focusRect.getBottomRight().getY() - focusRect.getTopLeft().getY();
            if (w > 0 && h > 0) return new float[] {w, h};
        }
        return new float[] {width() > 0 ? width() : 256f, height() > 0 ? height() : 256f};
    }

    /** The shown objects (collections left out) in drawing order, lowest z-index first. */
    public List<MapObject> shownObjects() {
        List<MapObject> shown = new ArrayList<>();
        map.getMapObjects().collectShown(shown);
        shown.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return shown;
    }

    /** A tap or long tap of the view at a screen point. */
    public void tap(ScreenPoint screenPoint, boolean longTap) { map.tap(screenPoint, longTap); }

    /** A drag: the camera {@code start} is moved so that the world point at {@code from} comes to the focus point. */
    public void moveByGesture(CameraPosition start, ScreenPoint from, boolean finished) {
        CameraPosition now = map.getCameraPosition();
        Point target = screenToWorld(start, from);
        map.moveTo(new CameraPosition(target, now.getZoom(), now.getAzimuth(), now.getTilt()), CameraUpdateReason.GESTURES, finished);
    }

    /** The topmost shown placemark whose icon (or circle) covers the screen point. */
    MapObject hitTest(ScreenPoint screenPoint) {
        List<MapObject> shown = shownObjects();
        java.util.Collections.reverse(shown);
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        for (MapObject object : shown) {
            if (object instanceof PlacemarkMapObject) {
                PlacemarkMapObject placemark = (PlacemarkMapObject) object;
                ScreenPoint p = worldToScreenAnywhere(placemark.getGeometry());
                float[] box = iconBox(placemark, p, slop);
                if (screenPoint.getX() >= box[0] && screenPoint.getX() <= box[2] && screenPoint.getY() >= box[1] && screenPoint.getY() <= box[3]) return object;
            } else if (object instanceof CircleMapObject) {
                Circle circle = ((CircleMapObject) object).getGeometry();
                ScreenPoint c = worldToScreenAnywhere(circle.getCenter());
                ScreenPoint point = screenPoint;
                double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.getCenter().getLatitude())) / Math.pow(2, map.getCameraPosition().getZoom());
                if (Math.hypot(point.getX() - c.getX(), point.getY() - c.getY()) * metersPerPixel <= circle.getRadius()) return object;
            }
        }
        return null;
    }

    /** Left, top, right, bottom of a placemark's icon on screen (a square of 2×slop without an icon). */
    public static float[] iconBox(PlacemarkMapObject placemark, ScreenPoint at, float slop) {
        Bitmap image = placemark.getIcon() == null ? null : placemark.getIcon().getImage();
        if (image == null) return new float[] {at.getX() - slop, at.getY() - slop, at.getX() + slop, at.getY() + slop};
        IconStyle style = placemark.getIconStyle();
        float scale = style.getScale() == null ? 1f : style.getScale();
        PointF anchor = style.getAnchor() == null ? new PointF(0.5f, 0.5f) : style.getAnchor();
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        float left = at.getX() - anchor.x * w;
        float top = at.getY() - anchor.y * h;
        return new float[] {left, top, left + w, top + h};
    }

    void requestRender() { view.postInvalidate(); }

    /** Called by the MapView when its size changes. */
    public void onSizeChanged(int width, int height) {
        for (SizeChangedListener listener : sizeChangedListeners) listener.onMapWindowSizeChanged(this, width, height);
    }
}
