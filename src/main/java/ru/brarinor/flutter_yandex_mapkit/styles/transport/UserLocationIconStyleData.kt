/*
 * Pairs two placemark styles, one for the user-location pin and one for its arrow, which Gson
 * reads from the "pinStyle" and "arrowStyle" JSON keys.
 */
package ru.brarinor.flutter_yandex_mapkit.styles.transport

import ru.brarinor.flutter_yandex_mapkit.styles.models.PlacemarkStyleData
import com.google.gson.annotations.SerializedName as JsonName

data class UserLocationIconStyleData(

    @field:JsonName("pinStyle")
    val pinStyle: PlacemarkStyleData,

    @field:JsonName("arrowStyle")
    val arrowStyle: PlacemarkStyleData,
)
