/*
 * Holds one station with its three cluster layers, plus mutable slots for placemarks and price
 * that callers fill and update.
 */
package holder

import android.content.Context
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.runtime.image.ImageProvider
import cluster.ClusterLayer
import pinstyle.PinStyle
import pinstyle.StationInfo
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider

/** One station's pins on the discount layers: its discount pin, discount label and name (with price). */
class StationHolder(
    val station: StationPoint,
    val resourceProvider: MapResourcesProvider,
    val discountLayer: ClusterLayer,
    val dotLayer: ClusterLayer,
    val stationLayer: ClusterLayer,
) {
    /**
     * Each placemark slot stays null until a caller places that pin.
     */
    var stationPin: PlacemarkMapObject? = null
    var discountPin: PlacemarkMapObject? = null
    var namePin: PlacemarkMapObject? = null
    var price: StationInfo? = null
    var nameChanged = false

    /**
     * Every call builds a new PinStyle icon. The price is passed in, so it can differ from the
     * stored price field.
     */
    fun createIcon(key: String, context: Context, name: String, price: StationInfo?): ImageProvider =
        PinStyle(key, context, name, price)
}
