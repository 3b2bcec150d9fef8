/*
 * Defines the car colors a user can pick, each pairing a string resource for its label with an
 * ARGB int for its swatch. ColorChooserFragment lists values() in declaration order, so reordering
 * the constants reorders the chooser rows.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.colorchooser

import android.graphics.Color
import ru.yandex.mobile.gasstations.R

/**
 * title is a string resource id, and color is a packed ARGB int such as Color.BLACK.
 */
enum class CarColor(
    val title: Int,
    val color: Int
) {
    Black(
        R.string.tanker_car_info_details_card_editing_color_black,
        Color.BLACK
    ),
    Gray(
        R.string.tanker_car_info_details_card_editing_color_gray,
        Color.GRAY
    ),
    /**
     * parseColor runs once, when the enum class initializes; a six-digit "#RRGGBB" value gets full
     * alpha, so "#C4CECB" becomes 0xFFC4CECB.
     */
    Silver(
        R.string.tanker_car_info_details_card_editing_color_silver,
        Color.parseColor("#C4CECB")
    ),
    White(
        R.string.tanker_car_info_details_card_editing_color_white,
        Color.WHITE
    ),
    Red(
        R.string.tanker_car_info_details_card_editing_color_red,
        Color.RED
    ),
    Pink(
        R.string.tanker_car_info_details_card_editing_color_pink,
        Color.parseColor("#FFC0CB")
    ),
    Gold(
        R.string.tanker_car_info_details_card_editing_color_gold,
        Color.parseColor("#FFD700")
    ),
    Yellow(
        R.string.tanker_car_info_details_card_editing_color_yellow,
        Color.YELLOW
    ),
    Green(
        R.string.tanker_car_info_details_card_editing_color_green,
        Color.GREEN
    ),
    /**
     * parseColor accepts lowercase hex digits as well, so "#add8e6" parses the same as "#ADD8E6".
     */
    LightBlue(
        R.string.tanker_car_info_details_card_editing_color_light_blue,
        Color.parseColor("#add8e6")
    ),
    Blue(
        R.string.tanker_car_info_details_card_editing_color_blue,
        Color.BLUE
    ),
    Violet(
        R.string.tanker_car_info_details_card_editing_color_violet,
        Color.parseColor("#EE82EE")
    ),
    Purple(
        R.string.tanker_car_info_details_card_editing_color_purple,
        Color.parseColor("#800080")
    ),
    Brown(
        R.string.tanker_car_info_details_card_editing_color_brown,
        Color.parseColor("#A52A2A")
    ),
    Beige(
        R.string.tanker_car_info_details_card_editing_color_beige,
        Color.parseColor("#f5f5dc")
    ),
}
