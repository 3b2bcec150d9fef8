// Stand-in for MapKit's PlacemarkMapObject (com.yandex.mapkit.map): a point with an icon, an icon style
// and a direction; the stand-in MapView draws the icon and hit-tests taps against it.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private Point geometry;
    private ImageProvider icon;
    private IconStyle iconStyle = new IconStyle();
    private float direction;
    private String text;

    PlacemarkMapObject(MapObjectCollection parent, Map map, Point geometry) {
        super(parent, map);
        this.geometry = geometry;
    }

    public Point getGeometry() { return geometry; }
    public void setGeometry(Point geometry) { this.geometry = geometry; changed(); }
    public ImageProvider getIcon() { return icon; }
    public void setIcon(ImageProvider icon) { this.icon = icon; changed(); }

    public void setIcon(ImageProvider icon, IconStyle style) {
        this.icon = icon;
        setIconStyle(style);
    }

    public IconStyle getIconStyle() { return iconStyle; }
    public void setIconStyle(IconStyle style) { this.iconStyle = style == null ? new IconStyle() : style; changed(); }
    public float getDirection() { return direction; }
    public void setDirection(float direction) { this.direction = direction; changed(); }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; changed(); }
}
