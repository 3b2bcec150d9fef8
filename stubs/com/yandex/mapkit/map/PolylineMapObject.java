// Stand-in for MapKit's PolylineMapObject (com.yandex.mapkit.map): a polyline with stroke and outline
// widths and per-segment colours (a palette indexed by the segments' colour numbers).
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Polyline;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolylineMapObject extends MapObject {
    private Polyline geometry;
    private float strokeWidth = 5f;
    private float outlineWidth;
    private float gradientLength;
    private boolean innerOutlineEnabled;
    private int strokeColor = 0xff0066ff;
    private int outlineColor;
    private final java.util.Map<Integer, Integer> palette = new HashMap<>();
    private List<Integer> strokeColors = new ArrayList<>();

    PolylineMapObject(MapObjectCollection parent, Map map, Polyline geometry) {
        super(parent, map);
        this.geometry = geometry;
    }

    public Polyline getGeometry() { return geometry; }
    public void setGeometry(Polyline geometry) { this.geometry = geometry; changed(); }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; changed(); }
    public float getOutlineWidth() { return outlineWidth; }
    public void setOutlineWidth(float outlineWidth) { this.outlineWidth = outlineWidth; changed(); }
    public float getGradientLength() { return gradientLength; }
    public void setGradientLength(float gradientLength) { this.gradientLength = gradientLength; }
    public boolean isInnerOutlineEnabled() { return innerOutlineEnabled; }
    public void setInnerOutlineEnabled(boolean enabled) { this.innerOutlineEnabled = enabled; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { this.strokeColor = color; strokeColors = new ArrayList<>(); changed(); }
    public int getOutlineColor() { return outlineColor; }
    public void setOutlineColor(int color) { this.outlineColor = color; changed(); }
    public void setPaletteColor(int colorIndex, int color) { palette.put(colorIndex, color); changed(); }
    public int getPaletteColor(int colorIndex) { return palette.getOrDefault(colorIndex, strokeColor); }

    /** One palette index per segment of the geometry. */
    public List<Integer> getStrokeColors() { return strokeColors; }
    public void setStrokeColors(List<Integer> colors) { this.strokeColors = new ArrayList<>(colors); changed(); }

    /** The colour that segment {@code index} is drawn in. */
    public int segmentColor(int index) {
        return index < strokeColors.size() ? getPaletteColor(strokeColors.get(index)) : getPaletteColor(0);
    }
}
