// Stand-in for MapKit's MapObject (com.yandex.mapkit.map): an object of a map object collection with
// visibility, z-index, user data and tap listeners; valid until it is removed from its collection.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MapObject {
    MapObjectCollection parent;
    Map map;
    boolean valid = true;
    private boolean visible = true;
    private float zIndex;
    private Object userData;
    private boolean draggable;
    final List<MapObjectTapListener> tapListeners = new CopyOnWriteArrayList<>();

    MapObject(MapObjectCollection parent, Map map) {
        this.parent = parent;
        this.map = map;
    }

    public MapObjectCollection getParent() { return parent; }
    public boolean isValid() { return valid; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed(); }

    /** The stand-in draws no animation: the object shows or hides at once and the callback runs. */
    public void setVisible(boolean visible, Animation animation, Callback onFinished) {
        setVisible(visible);
        if (onFinished != null) onFinished.onTaskFinished();
    }

    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed(); }
    public Object getUserData() { return userData; }
    public void setUserData(Object userData) { this.userData = userData; }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public void addTapListener(MapObjectTapListener listener) { tapListeners.add(listener); }
    public void removeTapListener(MapObjectTapListener listener) { tapListeners.remove(listener); }

    /** Shown only when it and every collection above it are visible. */
    boolean isShown() {
        return valid && visible && (parent == null || parent.isShown());
    }

    /** Tells the tap to this object's listeners, then to its collections' listeners, until one handles it. */
    boolean dispatchTap(Point point) {
        for (MapObject target = this; target != null; target = target.parent) {
            for (MapObjectTapListener listener : target.tapListeners) {
                if (listener.onMapObjectTap(this, point)) return true;
            }
        }
        return false;
    }

    void changed() {
        if (map != null) map.requestRender();
    }

    void invalidate() {
        valid = false;
    }
}
