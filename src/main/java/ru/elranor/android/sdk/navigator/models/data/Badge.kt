/*
 * Holds a badge's text, optional text colour, gradient colours and gradient direction, and is
 * Serializable. In JSON each Direction constant is written as the snake_case string in its
 * SerializedName, such as bottom_to_top for BottomTop.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue

/**
 * @property text Текст бейджа.
 * @property textColor Цвет текста бейджа.
 * @property gradientColors Цвета градиента бейджа.
 */
data class Badge(
    val text: String,
    val textColor: String?,
    val direction: Direction,
    val gradientColors: List<String>?
) : Serializable {

    /**
     * Gson hands this enum to AdapterFactory rather than its built-in enum adapter; of the eight
     * constants only TopBottom carries DefaultEnumValue.
     */
    @JsonAdapter(AdapterFactory::class)
    enum class Direction {

        /** Снизу-слева-вверх-справа. */
        @SerializedName("bottom_left_to_top_right") BottomLeftTopRight,

        /** Снизу-вверх. */
        @SerializedName("bottom_to_top") BottomTop,

        /** Снизу-справа-вверх-слева. */
        @SerializedName("bottom_right_to_top_left") BottomRightTopLeft,

        /** Слева-направо. */
        @SerializedName("left_to_right") LeftRight,

        /** Справа-налево. */
        @SerializedName("right_to_left") RightLeft,

        /** Сверху-слева-вниз-справа. */
        @SerializedName("top_left_to_bottom_right") TopLeftBottomRight,

        /** Сверху-справа-вниз-слева. */
        @SerializedName("top_right_to_bottom_left") TopRightBottomLeft,

        /** Сверху-вниз. */
        @DefaultEnumValue @SerializedName("top_to_bottom") TopBottom,
    }
}
