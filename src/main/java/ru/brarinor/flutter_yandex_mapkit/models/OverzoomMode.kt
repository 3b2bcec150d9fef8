/*
 * Mirrors MapKit's overzoom modes so Gson can read them from JSON names and toYMKOverzoomMode can
 * return the matching MapKit constant.
 */
package ru.brarinor.flutter_yandex_mapkit.models

import com.yandex.mapkit.layers.OverzoomMode as YMKOverzoomMode
import com.google.gson.annotations.SerializedName

enum class OverzoomMode {
    @SerializedName("disabled")
    DISABLED,
    @SerializedName("enabled")
    ENABLED,
    @SerializedName("withPrefetch")
    WITH_PREFETCH;

    fun toYMKOverzoomMode(): YMKOverzoomMode {
        // The when has no else branch, so a new constant without a mapping will not compile.
        return when (this) {
            DISABLED -> YMKOverzoomMode.DISABLED
            ENABLED -> YMKOverzoomMode.ENABLED
            WITH_PREFETCH -> YMKOverzoomMode.WITH_PREFETCH
        }
    }
}
