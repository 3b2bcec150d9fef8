// Stand-in for MapKit's MapObjectCollection (com.yandex.mapkit.map): a collection of placemarks,
// polylines, circles and nested collections; removing or clearing makes the removed objects invalid.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.runtime.image.ImageProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapObjectCollection extends MapObject {
    final List<MapObject> children = new CopyOnWriteArrayList<>();

    MapObjectCollection(MapObjectCollection parent, Map map) {
        super(parent, map);
    }

    public PlacemarkMapObject addPlacemark() {
        return addPlacemark(new Point());
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        return add(new PlacemarkMapObject(this, map, point));
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image) {
        PlacemarkMapObject placemark = addPlacemark(point);
        placemark.setIcon(image);
        return placemark;
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image, IconStyle style) {
        PlacemarkMapObject placemark = addPlacemark(point);
        placemark.setIcon(image, style);
        return placemark;
    }

    public PolylineMapObject addPolyline() {
        return addPolyline(new Polyline(Collections.emptyList()));
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        return add(new PolylineMapObject(this, map, polyline));
    }

    public CircleMapObject addCircle(Circle circle) {
        return add(new CircleMapObject(this, map, circle));
    }

    public CircleMapObject addCircle(Circle circle, int strokeColor, float strokeWidth, int fillColor) {
        CircleMapObject object = addCircle(circle);
        object.setStrokeColor(strokeColor);
        object.setStrokeWidth(strokeWidth);
        object.setFillColor(fillColor);
        return object;
    }

    public MapObjectCollection addCollection() {
        return add(new MapObjectCollection(this, map));
    }

    public ClusterizedPlacemarkCollection addClusterizedPlacemarkCollection(ClusterListener listener) {
        return add(new ClusterizedPlacemarkCollection(this, map, listener));
    }

    public void remove(MapObject mapObject) {
        if (children.remove(mapObject)) {
            invalidateTree(mapObject);
            changed();
        }
    }

    public void clear() {
        List<MapObject> removed = new ArrayList<>(children);
        children.clear();
        for (MapObject object : removed) invalidateTree(object);
        changed();
    }

    public List<MapObject> getChildren() {
        return Collections.unmodifiableList(children);
    }

    private <T extends MapObject> T add(T object) {
        children.add(object);
        changed();
        return object;
    }

    private static void invalidateTree(MapObject object) {
        object.invalidate();
        if (object instanceof MapObjectCollection) {
            for (MapObject child : ((MapObjectCollection) object).children) invalidateTree(child);
        }
    }

    /** Every shown object under this collection, collections left out. */
    void collectShown(List<MapObject> out) {
        if (!isShown()) return;
        for (MapObject child : children) {
            if (child instanceof MapObjectCollection) {
                ((MapObjectCollection) child).collectShown(out);
            } else if (child.isShown()) {
                out.add(child);
            }
        }
    }
}
