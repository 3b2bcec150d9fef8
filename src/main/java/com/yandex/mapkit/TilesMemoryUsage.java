/*
 * Java side of a native memory-usage record for map tiles. It holds fifteen values: nine longs,
 * five lists of ZoomRangedMemoryUsage and one ArenaMemoryUsageIdl. Each value has a cache field
 * and a flag. A getter asks native code once while the flag is clear, then returns the cached
 * answer. The public value constructor and serialize in read mode set every field and flag and
 * then create the native object with init. Write mode reads through the getters in the same order.
 */
package com.yandex.mapkit;

import androidx.activity.i_2;
import androidx.annotation.NonNull;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.ClassHandler;
import com.yandex.runtime.bindings.Serializable;

import java.util.List;

public class TilesMemoryUsage implements Serializable {

    private long tilesCount;
    /**
     * The flag, not the value, decides whether native code is asked, since 0 is a valid result.
     */
    private boolean tilesCount__is_initialized;

    /**
     * List fields cache whatever native code returns, including null, once their flag is set.
     */
    private List<ZoomRangedMemoryUsage> geometryRenderObjects;
    private boolean geometryRenderObjects__is_initialized;

    private List<ZoomRangedMemoryUsage> geometryRenderStates;
    private boolean geometryRenderStates__is_initialized;

    private List<ZoomRangedMemoryUsage> buildingRenderObjects;
    private boolean buildingRenderObjects__is_initialized;

    private List<ZoomRangedMemoryUsage> buildingRenderStates;
    private boolean buildingRenderStates__is_initialized;

    private List<ZoomRangedMemoryUsage> buildingIndices;
    private boolean buildingIndices__is_initialized;

    /**
     * Counts and sizes below follow the same value-plus-flag pairing as tilesCount.
     */
    private long pointLabelsCount;
    private boolean pointLabelsCount__is_initialized;

    private long polylineLabelsCount;
    private boolean polylineLabelsCount__is_initialized;

    private long placemarksCount;
    private boolean placemarksCount__is_initialized;

    private long pointLabels;
    private boolean pointLabels__is_initialized;

    private long polylineLabels;
    private boolean polylineLabels__is_initialized;

    private long placemarks;
    private boolean placemarks__is_initialized;

    /**
     * Single arena object, cached in the same way as the lists.
     */
    private ArenaMemoryUsageIdl arenas;
    private boolean arenas__is_initialized;

    private long raster;
    private boolean raster__is_initialized;

    private long otherMemUsage;
    private boolean otherMemUsage__is_initialized;

    @SuppressWarnings("unused")
    private NativeObject nativeObject;

    /**
     * Leaves nativeObject null and every flag clear. serialize in read mode can then fill every
     * field.
     */
    public TilesMemoryUsage() {
    }

    /**
     * Wraps an existing native object and leaves every flag clear, so values load on demand. Being
     * private, it is reachable only from this class, through reflection or from native code.
     */
    private TilesMemoryUsage(@NonNull NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    /**
     * Native read of the value. The getter calls it at most once per instance.
     */
    private native long getTilesCount__Native();

    /**
     * synchronized keeps the flag check and the store together. Two threads calling at once make a
     * single native call, and the second thread sees the cached value.
     */
    public synchronized long getTilesCount() {
        if (!tilesCount__is_initialized) {
            tilesCount = getTilesCount__Native();
            tilesCount__is_initialized = true;
        }
        return tilesCount;
    }

    private native List<ZoomRangedMemoryUsage> getGeometryRenderObjects__Native();

    /**
     * Returns the cached list itself, so callers and later serialize calls share the same object.
     */
    public synchronized List<ZoomRangedMemoryUsage> getGeometryRenderObjects() {
        if (!geometryRenderObjects__is_initialized) {
            geometryRenderObjects = getGeometryRenderObjects__Native();
            geometryRenderObjects__is_initialized = true;
        }
        return geometryRenderObjects;
    }

    private native List<ZoomRangedMemoryUsage> getGeometryRenderStates__Native();

    /**
     * Once cached, the native reader is not called again, so later calls return the first answer.
     */
    public synchronized List<ZoomRangedMemoryUsage> getGeometryRenderStates() {
        if (!geometryRenderStates__is_initialized) {
            geometryRenderStates = getGeometryRenderStates__Native();
            geometryRenderStates__is_initialized = true;
        }
        return geometryRenderStates;
    }

    private native List<ZoomRangedMemoryUsage> getBuildingRenderObjects__Native();

    /**
     * Like every list getter, it may return null if native code produced null.
     */
    public synchronized List<ZoomRangedMemoryUsage> getBuildingRenderObjects() {
        if (!buildingRenderObjects__is_initialized) {
            buildingRenderObjects = getBuildingRenderObjects__Native();
            buildingRenderObjects__is_initialized = true;
        }
        return buildingRenderObjects;
    }

    private native List<ZoomRangedMemoryUsage> getBuildingRenderStates__Native();

    public synchronized List<ZoomRangedMemoryUsage> getBuildingRenderStates() {
        if (!buildingRenderStates__is_initialized) {
            buildingRenderStates = getBuildingRenderStates__Native();
            buildingRenderStates__is_initialized = true;
        }
        return buildingRenderStates;
    }

    private native List<ZoomRangedMemoryUsage> getBuildingIndices__Native();

    public synchronized List<ZoomRangedMemoryUsage> getBuildingIndices() {
        if (!buildingIndices__is_initialized) {
            buildingIndices = getBuildingIndices__Native();
            buildingIndices__is_initialized = true;
        }
        return buildingIndices;
    }

    private native long getPointLabelsCount__Native();

    /**
     * Long getters follow the same pattern, and a cached 0 is returned without another native
     * call.
     */
    public synchronized long getPointLabelsCount() {
        if (!pointLabelsCount__is_initialized) {
            pointLabelsCount = getPointLabelsCount__Native();
            pointLabelsCount__is_initialized = true;
        }
        return pointLabelsCount;
    }

    private native long getPolylineLabelsCount__Native();

    public synchronized long getPolylineLabelsCount() {
        if (!polylineLabelsCount__is_initialized) {
            polylineLabelsCount = getPolylineLabelsCount__Native();
            polylineLabelsCount__is_initialized = true;
        }
        return polylineLabelsCount;
    }

    private native long getPlacemarksCount__Native();

    public synchronized long getPlacemarksCount() {
        if (!placemarksCount__is_initialized) {
            placemarksCount = getPlacemarksCount__Native();
            placemarksCount__is_initialized = true;
        }
        return placemarksCount;
    }

    private native long getPointLabels__Native();

    public synchronized long getPointLabels() {
        if (!pointLabels__is_initialized) {
            pointLabels = getPointLabels__Native();
            pointLabels__is_initialized = true;
        }
        return pointLabels;
    }

    private native long getPolylineLabels__Native();

    public synchronized long getPolylineLabels() {
        if (!polylineLabels__is_initialized) {
            polylineLabels = getPolylineLabels__Native();
            polylineLabels__is_initialized = true;
        }
        return polylineLabels;
    }

    private native long getPlacemarks__Native();

    public synchronized long getPlacemarks() {
        if (!placemarks__is_initialized) {
            placemarks = getPlacemarks__Native();
            placemarks__is_initialized = true;
        }
        return placemarks;
    }

    private native ArenaMemoryUsageIdl getArenas__Native();

    /**
     * The arena object is cached by reference, like the lists.
     */
    public synchronized ArenaMemoryUsageIdl getArenas() {
        if (!arenas__is_initialized) {
            arenas = getArenas__Native();
            arenas__is_initialized = true;
        }
        return arenas;
    }

    private native long getRaster__Native();

    public synchronized long getRaster() {
        if (!raster__is_initialized) {
            raster = getRaster__Native();
            raster__is_initialized = true;
        }
        return raster;
    }

    private native long getOtherMemUsage__Native();

    public synchronized long getOtherMemUsage() {
        if (!otherMemUsage__is_initialized) {
            otherMemUsage = getOtherMemUsage__Native();
            otherMemUsage__is_initialized = true;
        }
        return otherMemUsage;
    }

    /**
     * Creates the native object from all fifteen values, given in field order. It is used by the
     * value constructor and by serialize after reading.
     */
    private native NativeObject init(long tilesCount,
                                     @NonNull List<ZoomRangedMemoryUsage> geometryRenderObjects,
                                     @NonNull List<ZoomRangedMemoryUsage> geometryRenderStates,
                                     @NonNull List<ZoomRangedMemoryUsage> buildingRenderObjects,
                                     @NonNull List<ZoomRangedMemoryUsage> buildingRenderStates,
                                     @NonNull List<ZoomRangedMemoryUsage> buildingIndices,
                                     long pointLabelsCount,
                                     long polylineLabelsCount,
                                     long placemarksCount,
                                     long pointLabels,
                                     long polylineLabels,
                                     long placemarks,
                                     @NonNull ArenaMemoryUsageIdl arenas,
                                     long raster,
                                     long otherMemUsage);

    /**
     * Names the native type that this class mirrors.
     */
    public static String getNativeName() {
        return "yandex::maps::mapkit::TilesMemoryUsageIdl";
    }

    @Override
    public void serialize(Archive archive) {
        // Read mode takes each value from the archive into its field and sets its flag, so no
        // getter calls native code afterwards.
        if (archive.isReader()) {
            // The same add call serves both branches. In this branch its return value replaces the
            // field.
            tilesCount = archive.add(tilesCount);
            tilesCount__is_initialized = true;

            // Each list field is replaced by the call's result, given the element class, the
            // archive and the current list.
            geometryRenderObjects = i_2.w(ZoomRangedMemoryUsage.class, archive, geometryRenderObjects, false);
            geometryRenderObjects__is_initialized = true;

            geometryRenderStates = i_2.w(ZoomRangedMemoryUsage.class, archive, geometryRenderStates, false);
            geometryRenderStates__is_initialized = true;

            buildingRenderObjects = i_2.w(ZoomRangedMemoryUsage.class, archive, buildingRenderObjects, false);
            buildingRenderObjects__is_initialized = true;

            buildingRenderStates = i_2.w(ZoomRangedMemoryUsage.class, archive, buildingRenderStates, false);
            buildingRenderStates__is_initialized = true;

            buildingIndices = i_2.w(ZoomRangedMemoryUsage.class, archive, buildingIndices, false);
            buildingIndices__is_initialized = true;

            pointLabelsCount = archive.add(pointLabelsCount);
            pointLabelsCount__is_initialized = true;

            polylineLabelsCount = archive.add(polylineLabelsCount);
            polylineLabelsCount__is_initialized = true;

            placemarksCount = archive.add(placemarksCount);
            placemarksCount__is_initialized = true;

            pointLabels = archive.add(pointLabels);
            pointLabels__is_initialized = true;

            polylineLabels = archive.add(polylineLabels);
            polylineLabels__is_initialized = true;

            placemarks = archive.add(placemarks);
            placemarks__is_initialized = true;

            arenas = archive.add(arenas, false, ArenaMemoryUsageIdl.class);
            arenas__is_initialized = true;

            raster = archive.add(raster);
            raster__is_initialized = true;

            otherMemUsage = archive.add(otherMemUsage);
            otherMemUsage__is_initialized = true;

            // Created only after all fifteen values are read, because init needs every one of
            // them.
            nativeObject = init(tilesCount,
                                geometryRenderObjects,
                                geometryRenderStates,
                                buildingRenderObjects,
                                buildingRenderStates,
                                buildingIndices,
                                pointLabelsCount,
                                polylineLabelsCount,
                                placemarksCount,
                                pointLabels,
                                polylineLabels,
                                placemarks,
                                arenas,
                                raster,
                                otherMemUsage);
        } else {
            // Write mode takes values from the getters, so any uncached value is fetched from
            // native code first. This order must match the read branch exactly, or a later read
            // would assign values to the wrong fields.
            archive.add((long)getTilesCount());
            // Lists are written with a ClassHandler for their element type.
            archive.add(getGeometryRenderObjects(), false, new ClassHandler(ZoomRangedMemoryUsage.class));
            archive.add(getGeometryRenderStates(), false, new ClassHandler(ZoomRangedMemoryUsage.class));
            archive.add(getBuildingRenderObjects(), false, new ClassHandler(ZoomRangedMemoryUsage.class));
            archive.add(getBuildingRenderStates(), false, new ClassHandler(ZoomRangedMemoryUsage.class));
            archive.add(getBuildingIndices(), false, new ClassHandler(ZoomRangedMemoryUsage.class));
            archive.add((long)getPointLabelsCount());
            archive.add((long)getPolylineLabelsCount());
            archive.add((long)getPlacemarksCount());
            archive.add((long)getPointLabels());
            archive.add((long)getPolylineLabels());
            archive.add((long)getPlacemarks());
            archive.add(getArenas(), false, ArenaMemoryUsageIdl.class);
            archive.add((long)getRaster());
            archive.add((long)getOtherMemUsage());
        }
    }

    public TilesMemoryUsage(
            long tilesCount,
            @NonNull List<ZoomRangedMemoryUsage> geometryRenderObjects,
            @NonNull List<ZoomRangedMemoryUsage> geometryRenderStates,
            @NonNull List<ZoomRangedMemoryUsage> buildingRenderObjects,
            @NonNull List<ZoomRangedMemoryUsage> buildingRenderStates,
            @NonNull List<ZoomRangedMemoryUsage> buildingIndices,
            long pointLabelsCount,
            long polylineLabelsCount,
            long placemarksCount,
            long pointLabels,
            long polylineLabels,
            long placemarks,
            @NonNull ArenaMemoryUsageIdl arenas,
            long raster,
            long otherMemUsage)
    {
        // The six reference arguments are checked before init, so native code never receives null
        // for them; the longs need no check. Example: a null arenas throws
        // IllegalArgumentException and no native object is created.
        if (geometryRenderObjects == null) {
            throw new IllegalArgumentException("Required field \"geometryRenderObjects\" cannot be null");
        }
        if (geometryRenderStates == null) {
            throw new IllegalArgumentException("Required field \"geometryRenderStates\" cannot be null");
        }
        if (buildingRenderObjects == null) {
            throw new IllegalArgumentException("Required field \"buildingRenderObjects\" cannot be null");
        }
        if (buildingRenderStates == null) {
            throw new IllegalArgumentException("Required field \"buildingRenderStates\" cannot be null");
        }
        if (buildingIndices == null) {
            throw new IllegalArgumentException("Required field \"buildingIndices\" cannot be null");
        }
        if (arenas == null) {
            throw new IllegalArgumentException("Required field \"arenas\" cannot be null");
        }
        // The native object is created before any field is stored.
        nativeObject = init(tilesCount,
                            geometryRenderObjects,
                            geometryRenderStates,
                            buildingRenderObjects,
                            buildingRenderStates,
                            buildingIndices,
                            pointLabelsCount,
                            polylineLabelsCount,
                            placemarksCount,
                            pointLabels,
                            polylineLabels,
                            placemarks,
                            arenas,
                            raster,
                            otherMemUsage);

        // Every value and flag is cached from here on, so getters on this instance never call
        // their native readers.
        this.tilesCount = tilesCount;
        tilesCount__is_initialized = true;

        this.geometryRenderObjects = geometryRenderObjects;
        geometryRenderObjects__is_initialized = true;

        this.geometryRenderStates = geometryRenderStates;
        geometryRenderStates__is_initialized = true;

        this.buildingRenderObjects = buildingRenderObjects;
        buildingRenderObjects__is_initialized = true;

        this.buildingRenderStates = buildingRenderStates;
        buildingRenderStates__is_initialized = true;

        this.buildingIndices = buildingIndices;
        buildingIndices__is_initialized = true;

        this.pointLabelsCount = pointLabelsCount;
        pointLabelsCount__is_initialized = true;

        this.polylineLabelsCount = polylineLabelsCount;
        polylineLabelsCount__is_initialized = true;

        this.placemarksCount = placemarksCount;
        placemarksCount__is_initialized = true;

        this.pointLabels = pointLabels;
        pointLabels__is_initialized = true;

        this.polylineLabels = polylineLabels;
        polylineLabels__is_initialized = true;

        this.placemarks = placemarks;
        placemarks__is_initialized = true;

        this.arenas = arenas;
        arenas__is_initialized = true;

        this.raster = raster;
        raster__is_initialized = true;

        this.otherMemUsage = otherMemUsage;
        otherMemUsage__is_initialized = true;
    }

}
