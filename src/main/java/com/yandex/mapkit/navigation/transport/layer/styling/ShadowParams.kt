/*
 * Holds a shadow's color, blur radius and offset as immutable values.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.graphics.PointF

class ShadowParams(
    val color: Int,
    val radius: Float,
    val offset: PointF,
)
