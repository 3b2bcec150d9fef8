// Stand-in for MapKit's IconStyle (com.yandex.mapkit.map): how a placemark's icon is placed (anchor,
// z-index, scale, visibility, tappable area); nulls mean "keep the default".
package com.yandex.mapkit.map;

import android.graphics.PointF;

public class IconStyle {
    private PointF anchor;
    private RotationType rotationType;
    private Float zIndex;
    private Boolean flat;
    private Boolean visible;
    private Float scale;
    private Rect tappableArea;

    public IconStyle() {}

    public IconStyle(PointF anchor, RotationType rotationType, Float zIndex, Boolean flat, Boolean visible, Float scale, Rect tappableArea) {
        this.anchor = anchor;
        this.rotationType = rotationType;
        this.zIndex = zIndex;
        this.flat = flat;
        this.visible = visible;
        this.scale = scale;
        this.tappableArea = tappableArea;
    }

    public PointF getAnchor() { return anchor; }
    /**
     * The setters in this stub return nothing, unlike MapKit's IconStyle, whose setters return the
     * style itself so that calls can be chained.
     */
    public void setAnchor(PointF anchor) { this.anchor = anchor; }
    public RotationType getRotationType() { return rotationType; }
    public void setRotationType(RotationType rotationType) { this.rotationType = rotationType; }
    public Float getZIndex() { return zIndex; }
    public void setZIndex(Float zIndex) { this.zIndex = zIndex; }
    public Boolean getFlat() { return flat; }
    public void setFlat(Boolean flat) { this.flat = flat; }
    public Boolean getVisible() { return visible; }
    public void setVisible(Boolean visible) { this.visible = visible; }
    public Float getScale() { return scale; }
    public void setScale(Float scale) { this.scale = scale; }
    public Rect getTappableArea() { return tappableArea; }
    public void setTappableArea(Rect tappableArea) { this.tappableArea = tappableArea; }
}
