package numbers

import kotlin.math.roundToLong

/** The value rounded to a whole number, e.g. 1234.6f gives 1235.0. */
fun Float.toRoundedDouble(): Double = roundToLong().toDouble()
