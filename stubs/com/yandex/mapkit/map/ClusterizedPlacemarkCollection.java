// Stand-in for MapKit's ClusterizedPlacemarkCollection (com.yandex.mapkit.map): clusterPlacemarks groups
// the placemarks that lie within the cluster radius of each other on screen at the current zoom and
// hands each group of two or more to the cluster listener.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.geo.Projections;
import com.yandex.mapkit.geometry.geo.XYPoint;
import java.util.ArrayList;
import java.util.List;

public class ClusterizedPlacemarkCollection extends MapObjectCollection {
    private final ClusterListener listener;

    ClusterizedPlacemarkCollection(MapObjectCollection parent, Map map, ClusterListener listener) {
        super(parent, map);
        this.listener = listener;
    }

    public void clusterPlacemarks(double clusterRadius, int minZoom) {
        double zoom = map == null ? minZoom : map.getCameraPosition().getZoom();
        if (zoom > minZoom) return;
        List<PlacemarkMapObject> left = new ArrayList<>();
        for (MapObject child : children) {
            if (child instanceof PlacemarkMapObject && child.isValid()) left.add((PlacemarkMapObject) child);
        }
        while (!left.isEmpty()) {
            PlacemarkMapObject first = left.remove(0);
            XYPoint center = Projections.toXY(first.getGeometry(), zoom);
            List<PlacemarkMapObject> group = new ArrayList<>();
            group.add(first);
            for (PlacemarkMapObject other : new ArrayList<>(left)) {
                XYPoint xy = Projections.toXY(other.getGeometry(), zoom);
                if (Math.hypot(xy.getX() - center.getX(), xy.getY() - center.getY()) <= clusterRadius) {
                    group.add(other);
                    left.remove(other);
                }
            }
            if (group.size() > 1 && listener != null) listener.onClusterAdded(new Cluster(group));
        }
    }
}
