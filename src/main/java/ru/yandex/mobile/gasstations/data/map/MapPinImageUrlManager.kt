/*
 * Declares a source of map pin image URLs: a caller passes a Request with id, size, theme and
 * scale, and collects Results holding the URL or a failure.
 */
package ru.yandex.mobile.gasstations.data.map

import java.io.Serializable
import kotlinx.coroutines.flow.Flow

interface MapPinImageUrlManager {

    fun getPinImageUrl(request: Request): Flow<Result<String>>

    data class Request(
        val id: String,
        val size: Size,
        val theme: Theme,
        val scale: Scale
    ) : Serializable {

        enum class Size {
            Small,
            Big,
        }

        enum class Theme {
            Light,
            Dark,
        }

        // value is the integer multiplier, from 1 for X1 to 3 for X3.
        enum class Scale(val value: Int) {
            X1(1),
            X2(2),
            X3(3);

            companion object
        }
    }
}
