/*
 * Supplies the Yandex MapKit marker images and icon styles for station pins on the map. Each pin
 * image is loaded from a drawable resource the first time it is read and then reused for the life
 * of this instance, which keeps the Context for that time. The getter methods pick between two
 * resource sets according to ColorResolver.isNightMode, checked again on every call, so a theme
 * change shows up on the next call. MarkerType maps the map zoom level to how markers are drawn.
 */
package ru.yandex.mobile.gasstations.view.map.provider

import android.content.Context
import android.graphics.PointF
import resources.ColorResolver
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.Rect
import com.yandex.runtime.image.ImageProvider
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.yandex.mobile.gasstations.R

class MapResourcesProvider(val context: Context) {

    /**
     * Bottom-centre anchor (0.5, 1) puts the bottom edge of the icon on the map point; it also
     * sets a fixed z-index, and the tappable rectangle from 0.4 to 0.6 covers only the middle 20%
     * of the icon's width and height.
     */
    val iconStyle = IconStyle(
        PointF(0.5f, 1f),
        null,
        199f,
        null,
        null,
        null,
        Rect(PointF(0.4f, 0.4f), PointF(0.6f, 0.6f))
    )

    /**
     * Each image provider below is a Kotlin lazy property, so its resource is read only on first
     * access, and that access blocks other threads by default; later reads return the same object.
     */
    val pinDisableSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_disable_small) }
    val pinDisableBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_disable_big) }

    val pinIceFreeDisableSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_icefree_disable_small) }
    val pinIceFreeDisableBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_icefree_disable_big) }

    val pinFuelStationSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_fuelstation_small) }
    val pinFuelStationBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_fuelstation_big) }

    val pinWashBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_wash_big_night) }
    val pinWashSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_wash_small_night) }

    val pinGasStationSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_gasstation_small) }
    val pinGasStationBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_gasstation_big) }

    val pinIceFreeSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_icefree_small) }
    val pinIceFreeBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_icefree_big) }

    val pinBarcodeSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_barcode_small) }
    val pinBarcodeBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_barcode_big) }

    val pinElectroSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_small) }
    val pinElectroBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_big) }

    val pinElectroACBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_ac_big) }
    val pinElectroACSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_ac_small) }

    val pinElectroDCBigNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_dc_big) }
    val pinElectroDCSmallNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_dc_small) }

    val pinElectroPromotionNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_promotion_night) }

    val pinFuelStationBigNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_fuel_station_big_notnight
        )
    }
    val pinFuelStationSmallNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_fuel_station_small_notnight
        )
    }

    val pinWashBigLight by lazy { ImageProvider.fromResource(context, R.drawable.pin_wash_big_light) }
    val pinWashSmallLight by lazy { ImageProvider.fromResource(context, R.drawable.pin_wash_small_light) }

    val pinGasStationBigNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_gas_station_big_notnight
        )
    }
    val pinGasStationSmallNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_gas_station_small_notnight
        )
    }

    val pinBarcodeSmallNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_barcode_small_notnight
        )
    }
    val pinBarcodeBigNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_barcode_big_notnight
        )
    }

    val pinElectroSmallNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_electro_small_notnight
        )
    }
    val pinElectroBigNotNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_big_notnight) }

    val pinElectroACBigLight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_ac_big_light) }
    val pinElectroACSmallLight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_ac_small_light) }

    val pinElectroDCBigLight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_dc_big_light) }
    val pinElectroDCSmallLight by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_dc_small_light) }

    val pinDisableSmallNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_disable_small_notnight
        )
    }
    val pinDisableBigNotNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_disable_big_notnight) }

    val pinIceFreeSmallNotNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_icefree_small_notnight) }
    val pinIceFreeBigNotNight by lazy { ImageProvider.fromResource(context, R.drawable.pin_icefree_big_notnight) }

    val pinIceFreeDisableSmallNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_icefree_disable_small_notnight
        )
    }
    val pinIceFreeDisableBigNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_icefree_disable_big_notnight
        )
    }

    val pinElectroPromotionNotNight by lazy {
        ImageProvider.fromResource(
            context,
            R.drawable.pin_electro_promotion_notnight
        )
    }
    /**
     * This promotion image has no counterpart for the other theme, so callers get the same image
     * in both modes.
     */
    val pinElectroPromotionSmall by lazy { ImageProvider.fromResource(context, R.drawable.pin_electro_promotion_small) }

    /**
     * An anchor y above 1 draws the icon above its point: at 1.3 its bottom edge sits 0.3 icon
     * heights above the point; anchorStyleHigh's 3 lifts it by two heights.
     */
    val anchorStyleLow = IconStyle().apply {
        anchor = PointF(0.5f, 1.3f)
    }

    val anchorStyleHigh = IconStyle().apply {
        anchor = PointF(0.5f, 3f)
    }

    /**
     * Only the tappable area is set here; the other parameters are null, so MapKit fills them in.
     * The small style accepts taps in the middle 20% of each side.
     */
    val touchStyleSmall = IconStyle(
        null,
        null,
        null,
        null,
        null,
        null,
        Rect(PointF(0.4f, 0.4f), PointF(0.6f, 0.6f))
    )

    /**
     * The wider 0.3 to 0.7 rectangle accepts taps on the middle 40% of each side, twice the span
     * of touchStyleSmall.
     */
    val touchStyleLarge = IconStyle(
        null,
        null,
        null,
        null,
        null,
        null,
        Rect(PointF(0.3f, 0.3f), PointF(0.7f, 0.7f))
    )

    /**
     * Read anew on each call, so every getter below follows the current theme rather than one
     * cached at construction.
     */
    fun isNightMode() = ColorResolver.isNightMode(context)

    /**
     * Returns a Pair whose first item is the small image and second the big one, both from the
     * disabled pin set.
     */
    fun getPinPair(type: Int?) =
        when (type) {
            // Only an IceFree raw value gets the ice-free disabled images; every other value,
            // including null, falls through to the generic disabled pair. When night mode is on,
            // the NotNight-named images are chosen, otherwise the Night-named ones.
            ObjectType.IceFree.rawValue -> {
                val small = if (isNightMode()) pinIceFreeDisableSmallNotNight else pinIceFreeDisableSmallNight
                val big = if (isNightMode()) pinIceFreeDisableBigNotNight else pinIceFreeDisableBigNight
                small to big
            }

            else -> {
                // Same night-mode rule as the IceFree branch, delegated to the two single-pin
                // getters below.
                val small = getDisableSmallPin()
                val big = getDisableBigPin()
                small to big
            }
        }

    /**
     * In night mode the NotNight-named resource is returned, otherwise the Night-named one;
     * getDisableSmallPin and getFuelStationSmallPin follow the same rule.
     */
    fun getDisableBigPin() = if (isNightMode()) pinDisableBigNotNight else pinDisableBigNight

    fun getDisableSmallPin() = if (isNightMode()) pinDisableSmallNotNight else pinDisableSmallNight

    fun getFuelStationSmallPin() = if (isNightMode()) pinFuelStationSmallNotNight else pinFuelStationSmallNight

    enum class MarkerType {
        DOT,
        STATION,
        HIDDEN;

        companion object {
            /**
             * Only STATION or DOT can come from here; HIDDEN is never produced by this function.
             */
            fun fromZoom(zoom: Float): MarkerType {
                // The comparison is strict, so zoom 12.5 gives DOT and 12.6 gives STATION.
                return if (zoom > 12.5f) {
                    STATION
                } else {
                    DOT
                }
            }
        }
    }
}
