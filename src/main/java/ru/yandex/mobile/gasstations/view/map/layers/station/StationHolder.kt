/*
 * Keeps up to three placemarks for one station on separate layers of StationMarkerLayers: a small
 * pin, a big pin and a labelled marker built from a PinStyle. showStation is the entry point. When
 * the station has a pin, it starts loadPinImage, which shows the small image first and then loads
 * the big one. Otherwise it places bundled icons picked by selectIcons right away. setCompactMode
 * switches to compact icon pairs and restarts the load. PinStyle objects sit in a companion map
 * shared by every holder, and clear cancels the load and removes all placemarks.
 */
package ru.yandex.mobile.gasstations.view.map.layers.station

import android.content.Context
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.runtime.image.ImageProvider
import contextutils.getColor
import contextutils.getDrawable
import contextutils.getThemeId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import conversions.toPoint
import extensions.removeFromMap
import pinicon.RefuellerIcon
import pinstyle.PinBubble.BubbleStyle
import pinstyle.PinStyle
import pinstyle.StationInfo
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.data.map.MapPinImageUrlManager
import ru.yandex.mobile.gasstations.view.map.MapPinImageLoader
import ru.yandex.mobile.gasstations.view.map.provider.DiscountsPinProvider
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider

class StationHolder(
    val station: StationPoint,
    private var info: StationInfo? = null,
    private val layersHolder: StationMarkerLayers,
    private val resourceProvider: MapResourcesProvider,
    private val isRefueller: Boolean = false,
    private val mapPinImageLoader: MapPinImageLoader,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
) {
    /**
     * Each placemark stays null until it is added to a valid layer, and clear resets it to null; a
     * non-null but invalid placemark is treated as missing.
     */
    private var smallPlacemark: PlacemarkMapObject? = null
    private var discountPlacemark: PlacemarkMapObject? = null
    private var stationPlacemark: PlacemarkMapObject? = null
    /**
     * Holds the latest pin-image collection; it is cancelled before a new load starts and in
     * clear.
     */
    private var imageLoadJob: Job? = null
    /**
     * Chooses compact icon pairs in selectIcons and loadPinImage, and a fixed low z-index in
     * computeZIndex.
     */
    private var compactMode = false

    /**
     * Cancelling first matters: setSmallImage and setBigImage re-add a placemark whenever the
     * field is null, so a late emission after removal would put the pin back.
     */
    fun clear() {
        imageLoadJob?.cancel()
        smallPlacemark?.let { it.removeFromMap() }
        smallPlacemark = null
        discountPlacemark?.let { it.removeFromMap() }
        discountPlacemark = null
        clearStationPlacemark()
    }

    /**
     * Removes only the labelled marker; the next placeStationMarker call builds a new one, because
     * it returns early only while a valid marker exists.
     */
    fun clearStationPlacemark() {
        stationPlacemark?.let { it.removeFromMap() }
        stationPlacemark = null
    }

    /**
     * An unchanged value returns early so the running load is not restarted; without an id or a
     * location, the mode is stored but no images are reloaded.
     */
    fun setCompactMode(enabled: Boolean) {
        if (compactMode == enabled) {
            return
        }
        compactMode = enabled
        imageLoadJob?.cancel()
        station.id?.let { stationId ->
            val point = station.location?.toPoint() ?: return@let
            loadPinImage(stationId, point)
        }
    }

    /**
     * Does nothing if the station has no location or no id.
     */
    fun showStation(context: Context) {
        station.location?.let { location ->
            val point = location.toPoint()
            val stationId = station.id ?: return

            // With a pin, the images arrive later from the flows in loadPinImage; without one,
            // bundled icons are set at once.
            if (station.pin != null) {
                imageLoadJob?.cancel()
                loadPinImage(stationId, point)
                placeStationMarker(context, point)
            } else {
                setSmallImage(point, selectIcons().first)
                setBigImage(stationId, point, selectIcons().second)
                placeStationMarker(context, point)
            }
        }
    }

    /**
     * Needs a non-blank name.
     */
    fun placeStationMarker(context: Context, point: Point) {
        val name = station.name ?: return
        if (name.isBlank()) {
            return
        }

        // This check stops repeated showStation calls from stacking labelled markers, and it skips
        // work once the layer is gone.
        if (stationPlacemark?.isValid == true || !layersHolder.stationLayer.isValid) {
            return
        }

        val stationLayer = layersHolder.stationLayer
        // The refueller tag matters only when this holder is not itself a refueller; a match adds
        // the RefuellerIcon to the style.
        val tankerId = (
                if (!isRefueller) {
                    station.tags?.firstOrNull { it == TAG_REFUELER }
                } else {
                    null
                }
                )
        // A station without a type is styled as FuelStation.
        val objectType = station.objectType ?: ObjectType.FuelStation.rawValue
        val discountDesc = station.discounts?.firstOrNull()?.description.orEmpty()

        // Styles are shared between holders and keyed by everything that changes the pin's look
        val styleKey = listOf(
            name,
            info?.id.orEmpty(),
            tankerId.orEmpty(),
            objectType.toString(),
            getThemeId(context).toString(),
            discountDesc
        ).joinToString("") { "${it.length}:$it" }

        // getOrPut builds a style only the first time a key is seen. Because each part is written
        // as length:value, a name "ab" followed by info id "c" gives "2:ab1:c", which can never
        // equal "1:a2:bc" from "a" and "bc".
        val style = imageCache.getOrPut(styleKey) {
            // The text is faded for FuelStationAlien and black when a discount description is
            // present; otherwise it is null.
            val discountTextColor = if (objectType == ObjectType.FuelStationAlien.rawValue) {
                getColor(context, R.color.tanker_textColorAlpha40)
            } else if (discountDesc.isNotBlank()) {
                getColor(context, R.color.black)
            } else null

            val tankerIcon = tankerId?.run {
                RefuellerIcon(getDrawable(context, R.drawable.ic_head))
            }

            val gasDiscountBubble = discountDesc.takeIf { it.isNotBlank() }?.run {
                BubbleStyle(getColor(context, R.color.gas_discount_bubble))
            }

            PinStyle(
                styleKey, context, name, info,
                textColor = discountTextColor,
                bubble = gasDiscountBubble,
                icon = tankerIcon
            )
        }

        // Every type except ElectricPromotion uses the low anchor.
        val mapObject = stationLayer.addPlacemark(
            point,
            style,
            if (station.objectType != ObjectType.ElectricPromotion.rawValue) {
                resourceProvider.anchorStyleLow
            } else {
                resourceProvider.anchorStyleHigh
            }
        )

        stationPlacemark = mapObject
        stationPlacemark?.setZIndex(computeZIndex())
    }

    /**
     * A valid big placemark only has its icon swapped. Otherwise a new one is added, and a
     * non-empty discounts list replaces the given icon with DiscountsPinProvider. The z-index and
     * the station user data are set only when the placemark is created.
     */
    private fun setBigImage(stationId: String, point: Point, icon: ImageProvider) {
        val existingBig = discountPlacemark?.takeIf { it.isValid }?.apply { setIcon(icon) }
        if (existingBig == null) {
            val bigProvider = station.discounts?.takeIf { it.isNotEmpty() }
                ?.let { DiscountsPinProvider(stationId, resourceProvider) }
                ?: icon
            if (discountPlacemark?.isValid != true && layersHolder.bigLayer.isValid) {
                discountPlacemark = layersHolder.bigLayer.addPlacemark(
                    point, bigProvider,
                    if (station.objectType != ObjectType.ElectricPromotion.rawValue) {
                        resourceProvider.touchStyleLarge
                    } else {
                        resourceProvider.iconStyle

                    }
                )
                discountPlacemark?.setZIndex(computeZIndex())
                discountPlacemark?.setUserData(station)
            }
        }
    }

    /**
     * Same update-or-create pattern as setBigImage, on the small layer, with no discount variant.
     */
    private fun setSmallImage(point: Point, icon: ImageProvider) {
        smallPlacemark?.takeIf { it.isValid }?.apply { setIcon(icon) } ?: run {
            if (smallPlacemark?.isValid != true && layersHolder.smallLayer.isValid) {
                smallPlacemark = layersHolder.smallLayer.addPlacemark(
                    point, icon,
                    resourceProvider.touchStyleSmall
                )
                smallPlacemark?.setZIndex(computeZIndex())
                smallPlacemark?.setUserData(station)
            }
        }
    }

    /**
     * Compact mode gives -100, below the default range. Otherwise station.zIndex is used, or else
     * 100 minus the type: type 3 gives 97, and a null type gives 100, so lower type numbers draw
     * on top.
     */
    private fun computeZIndex(): Float {
        if (compactMode) {
            return 100f - 200f
        }
        return station.zIndex
            ?: run { 100f - (station.objectType ?: 0) }
    }

    /**
     * Returns a (small, big) pair. Compact mode asks the provider for the pair by type. Otherwise
     * isNightMode picks between each type's two variants, FuelStationAlien always gets the
     * disabled pins, and unknown types get the fuel-station pins.
     */
    fun selectIcons() = if (compactMode) {
        resourceProvider.getPinPair(station.objectType)
    } else with(resourceProvider) {
        when (station.objectType) {
            ObjectType.GasStation.rawValue -> {
                if (isNightMode()) {
                    pinGasStationSmallNotNight to pinGasStationBigNotNight
                } else {
                    pinGasStationSmallNight to pinGasStationBigNight
                }
            }

            ObjectType.IceFree.rawValue -> {
                if (isNightMode()) {
                    pinIceFreeSmallNotNight to pinIceFreeBigNotNight
                } else {
                    pinIceFreeSmallNight to pinIceFreeBigNight
                }
            }

            ObjectType.BarcodePayment.rawValue -> {
                if (isNightMode()) {
                    pinBarcodeSmallNotNight to pinBarcodeBigNotNight
                } else {
                    pinBarcodeSmallNight to pinBarcodeBigNight
                }
            }

            ObjectType.ElectroStation.rawValue -> {
                if (isNightMode()) {
                    pinElectroSmallNotNight to pinElectroBigNotNight
                } else {
                    pinElectroSmallNight to pinElectroBigNight
                }
            }

            ObjectType.FuelStationAlien.rawValue -> {
                getDisableSmallPin() to getDisableBigPin()
            }

            ObjectType.ElectricPromotion.rawValue -> {
                if (isNightMode()) {
                    pinElectroPromotionSmall to pinElectroPromotionNotNight
                } else {
                    pinElectroPromotionSmall to pinElectroPromotionNight
                }
            }

            ObjectType.CarWash.rawValue -> {
                if (isNightMode()) {
                    pinWashSmallLight to pinWashBigLight
                } else {
                    pinWashSmallNight to pinWashBigNight
                }
            }

            else -> {
                getFuelStationSmallPin() to if (isNightMode()) {
                    pinFuelStationBigNotNight
                } else {
                    pinFuelStationBigNight
                }
            }
        }
    }

    /**
     * In compact mode each flow emits a single bundled icon. Otherwise the loader's bitmaps are
     * used, and a null bitmap falls back to the matching icon from selectIcons.
     */
    private fun loadPinImage(stationId: String, point: Point) {
        with(coroutineScope) {
            val smallLoader = if (compactMode) {
                flowOf(selectIcons().first)
            } else {
                mapPinImageLoader
                    .load(station, MapPinImageUrlManager.Request.Size.Small)
                    .map { it?.let(ImageProvider::fromBitmap) ?: selectIcons().first }
            }
            // The big pin is loaded only after the small one has been shown
            imageLoadJob = smallLoader
                .onEach { setSmallImage(point, it) }
                .flatMapLatest {
                    (
                            if (compactMode) {
                                flowOf(selectIcons().second)
                            } else {
                                mapPinImageLoader
                                    .load(station, MapPinImageUrlManager.Request.Size.Big)
                                    .map { it?.let(ImageProvider::fromBitmap) ?: selectIcons().second }
                            }
                            ).onEach { setBigImage(stationId, point, it) }
                }
                .launchIn(this)
        }
    }

    /**
     * imageCache is shared by every StationHolder, so markers with equal keys reuse one PinStyle.
     * Entries are added only through getOrPut in placeStationMarker.
     */
    private companion object {
        /**
         * Compared to station tags by exact equality.
         */
        private const val TAG_REFUELER = "refueller"

        private val imageCache = hashMapOf<String, PinStyle>()
    }
}
