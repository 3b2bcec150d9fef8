package dimens

import dimensions.dpi

/** This many dp in pixels of the device's screen. */
val Int.dpToPx: Int get() = dpi
