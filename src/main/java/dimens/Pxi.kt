package dimens

/** This many dp in whole pixels of the device's screen. */
fun Int.pxi(): Int = dpToPx
