// Stand-in for MapKit's Map (com.yandex.mapkit.map): holds the camera position, the map objects and the
// listeners. Camera moves apply at once (an animated move ends at once too) and are told to the camera
// listeners; positions and visible regions come from a Web Mercator projection of the camera onto the
// map window's size.
package com.yandex.mapkit.map;

import android.content.res.Resources;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.GeoObject;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.BoundingBoxHelper;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.geo.Projections;
import com.yandex.mapkit.geometry.geo.XYPoint;
import com.yandex.mapkit.layers.GeoObjectTapEvent;
import com.yandex.mapkit.layers.GeoObjectTapListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    static final float MIN_ZOOM = 0f;
    static final float MAX_ZOOM = 21f;

    private final MapWindow window;
    private final MapObjectCollection mapObjects;
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);
    private final List<CameraListener> cameraListeners = new CopyOnWriteArrayList<>();
    private final List<InputListener> inputListeners = new CopyOnWriteArrayList<>();
    private final List<GeoObjectTapListener> tapListeners = new CopyOnWriteArrayList<>();
    private MapType mapType = MapType.VECTOR_MAP;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean fastTapEnabled;
    private boolean mode2D;
    private boolean nightModeEnabled;

    Map(MapWindow window) {
        this.window = window;
        this.mapObjects = new MapObjectCollection(null, this);
    }

    public boolean isValid() { return window.isValid(); }
    public MapObjectCollection getMapObjects() { return mapObjects; }
    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void move(CameraPosition position) {
        moveTo(position, CameraUpdateReason.APPLICATION);
    }

    /**
     * The animation is ignored here: the camera jumps at once, the camera listeners get a single
     * call with finished true, and the callback gets true before this returns, unlike MapKit,
     * which animates the move and calls back only when it ends or is cut short.
     */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        moveTo(position, CameraUpdateReason.APPLICATION);
        if (callback != null) callback.onMoveFinished(true);
    }

    void moveTo(CameraPosition position, CameraUpdateReason reason) {
        moveTo(position, reason, true);
    }

    void moveTo(CameraPosition position, CameraUpdateReason reason, boolean finished) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.getZoom()));
        cameraPosition = new CameraPosition(position.getTarget(), zoom, position.getAzimuth(), position.getTilt());
        for (CameraListener listener : cameraListeners) listener.onCameraPositionChanged(this, cameraPosition, reason, finished);
        requestRender();
    }

    /** The camera that shows the geometry's bounds in the focus rect (or the whole window), north up. */
    public CameraPosition cameraPosition(Geometry geometry) {
        BoundingBox box = BoundingBoxHelper.getBounds(geometry);
        if (box == null) return null;
        XYPoint sw = Projections.toXY(box.getSouthWest(), 0);
        XYPoint ne = Projections.toXY(box.getNorthEast(), 0);
        float[] size = window.focusSize();
        double dx = Math.abs(ne.getX() - sw.getX());
        double dy = Math.abs(ne.getY() - sw.getY());
        double zoom = MAX_ZOOM;
        if (dx > 0) zoom = Math.min(zoom, log2(size[0] / dx));
        if (dy > 0) zoom = Math.min(zoom, log2(size[1] / dy));
        Point center = Projections.toWorld(new XYPoint((sw.getX() + ne.getX()) / 2, (sw.getY() + ne.getY()) / 2), 0);
        return new CameraPosition(center, (float) Math.max(MIN_ZOOM, zoom), 0f, 0f);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion(cameraPosition);
    }

    /** The region that the window would show with the given camera. */
    public VisibleRegion visibleRegion(CameraPosition camera) {
        float w = window.width();
        float h = window.height();
        return new VisibleRegion(
                window.screenToWorld(camera, new ScreenPoint(0, 0)),
                window.screenToWorld(camera, new ScreenPoint(w, 0)),
                window.screenToWorld(camera, new ScreenPoint(0, h)),
                window.screenToWorld(camera, new ScreenPoint(w, h)));
    }

    /**
     * This stub holds every map listener by a strong reference, unlike MapKit, which keeps only
     * weak references to them, so a listener that the caller stops referencing can stop getting
     * calls there but keeps getting them here.
     */
    public void addCameraListener(CameraListener listener) { cameraListeners.add(listener); }
    public void removeCameraListener(CameraListener listener) { cameraListeners.remove(listener); }
    public void addInputListener(InputListener listener) { inputListeners.add(listener); }
    public void removeInputListener(InputListener listener) { inputListeners.remove(listener); }
    public void addTapListener(GeoObjectTapListener listener) { tapListeners.add(listener); }
    public void removeTapListener(GeoObjectTapListener listener) { tapListeners.remove(listener); }

    public MapType getMapType() { return mapType; }
    public void setMapType(MapType mapType) { this.mapType = mapType; requestRender(); }
    public boolean isZoomGesturesEnabled() { return zoomGesturesEnabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
    public boolean isFastTapEnabled() { return fastTapEnabled; }
    public void setFastTapEnabled(boolean enabled) { fastTapEnabled = enabled; }
    public boolean is2DMode() { return mode2D; }
    public void set2DMode(boolean enabled) { mode2D = enabled; }
    public boolean isNightModeEnabled() { return nightModeEnabled; }
    public void setNightModeEnabled(boolean enabled) { nightModeEnabled = enabled; requestRender(); }

    /**
     * A tap at a screen point: the topmost placemark or circle under it first, then a base map object within 24 dp
     * (its tap listeners), then the input listeners.
     */
    void tap(ScreenPoint screenPoint, boolean longTap) {
        Point point = window.screenToWorldAnywhere(screenPoint);
        if (!longTap) {
            MapObject hit = window.hitTest(screenPoint);
            if (hit != null && hit.dispatchTap(point)) return;
            GeoObject geoObject = geoObjectAt(screenPoint);
            if (geoObject != null) {
                boolean consumed = false;
                for (GeoObjectTapListener listener : tapListeners) consumed |= listener.onObjectTap(new GeoObjectTapEvent(geoObject));
                if (consumed) return;
            }
        }
        for (InputListener listener : inputListeners) {
            if (longTap) listener.onMapLongTap(this, point); else listener.onMapTap(this, point);
        }
    }

    private GeoObject geoObjectAt(ScreenPoint at) {
        float slop = 24 * Resources.getSystem().getDisplayMetrics().density;
        for (GeoObject geoObject : MapKitFactory.getInstance().getGeoObjects()) {
            for (Geometry geometry : geoObject.getGeometry()) {
                if (geometry.getPoint() == null) continue;
                ScreenPoint p = window.worldToScreenAnywhere(geometry.getPoint());
                if (Math.hypot(p.getX() - at.getX(), p.getY() - at.getY()) <= slop) return geoObject;
            }
        }
        return null;
    }

    void requestRender() { window.requestRender(); }

    private static double log2(double value) { return Math.log(value) / Math.log(2); }
}
