/*
 * Base for image requests, holding the URL, target size, transformation, border width and
 * placeholder colour.
 */
package ru.yandex.taxi.widget.image

import android.content.Context
import ru.yandex.mobile.gasstations.R

/**
 * T is the concrete subclass itself, so subclasses can refer to their own type.
 */
abstract class ImageRequest<T : ImageRequest<T>> {

    val context: Context
    var url: String? = null
    /**
     * Int.MIN_VALUE marks width and height as not set.
     */
    var width: Int = Int.MIN_VALUE
    var height: Int = Int.MIN_VALUE
    var transformation: Transformation = Transformation.NONE
    var borderWidth: Float = 2f
    /**
     * A colour resource id, not a colour value.
     */
    var placeholderColor: Int = R.color.white

    constructor(context: Context) {
        this.context = context
    }

    enum class Transformation {
        CIRCLE_CROP_CENTER_INSIDE,
        NONE,
        ROUND_SQUARE_CROP_CENTER_INSIDE,
        BOTTOM_END_CROP,
        BOTTOM_START_CROP,
        TOP_END_CROP,
        /**
         * Рамка
         */
        FRAME_CROP,
        EXPAND_WITH_CENTER,
        FIT_CENTER
    }

}
