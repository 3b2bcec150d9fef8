package menusections

import androidx.annotation.DrawableRes
import images.ImageModel
import navigation.Screen

/** A row of the bank SDK's menu: [name] is reported on a click, [destination] is opened. */
data class MenuSection(
    val name: String,
    val title: String,
    val icon: ImageModel,
    @DrawableRes val endIcon: Int,
    val destination: Screen
)
