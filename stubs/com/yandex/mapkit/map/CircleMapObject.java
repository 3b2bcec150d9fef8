// Stand-in for MapKit's CircleMapObject (com.yandex.mapkit.map): a circle with stroke and fill colours.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Circle;

/**
 * This stub has no geodesic flag, unlike MapKit's CircleMapObject.
 */
public class CircleMapObject extends MapObject {
    private Circle geometry;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;

    CircleMapObject(MapObjectCollection parent, Map map, Circle geometry) {
        super(parent, map);
        this.geometry = geometry;
    }

    public Circle getGeometry() { return geometry; }
    public void setGeometry(Circle geometry) { this.geometry = geometry; changed(); }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { this.strokeColor = color; changed(); }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { this.strokeWidth = width; changed(); }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; changed(); }
}
