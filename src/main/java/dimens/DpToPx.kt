package dimens

import dimensions.dp
import dimensions.dpi

/** This many dp in pixels of the device's screen. */
val Int.dpToPx: Int get() = dpi

/** This many dp in pixels of the device's screen, unrounded. */
val Int.dpToPxFloat: Float get() = dp
