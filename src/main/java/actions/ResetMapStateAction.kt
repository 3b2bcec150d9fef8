package actions

import destinations.DiscountsScreen
import navigation.Screen

/** The menu's discount tile: the user's discounts, after which the map reloads (KEY_DISCOUNTS_RESULT). */
fun ResetMapStateAction(): Screen = DiscountsScreen()
