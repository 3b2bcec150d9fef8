package geometry

import kotlin.math.atan2

/**
 * The direction of a drag from (x1, y1) to (x2, y2) on the screen, in degrees from 0 to 360,
 * counted counter-clockwise from the right: 90 is up, 270 is down.
 */
fun calculateAngle(x1: Int, x2: Int, y1: Int, y2: Int): Double {
    val degrees = Math.toDegrees(atan2((y1 - y2).toDouble(), (x2 - x1).toDouble()))
    return if (degrees < 0) degrees + 360 else degrees
}
