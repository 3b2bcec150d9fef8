/*
 * Holds the colour stops of the cashback gradients. Each colour array pairs index by index with
 * its default and badge position arrays, which must be of equal length for a LinearGradient.
 */
package com.yandex.plus.ui.core.gradient

import android.graphics.Color

/** Colours and stop positions of the cashback gradients: one layer for YANDEX, two for YANGO. */
internal object CashbackColors {
    val yandexColors: IntArray = intArrayOf(Color.rgb(0xFF, 0x5C, 0x4D), Color.rgb(0xEB, 0x46, 0x9F), Color.rgb(0x83, 0x41, 0xEF))
    val yandexDefaultPositions: FloatArray = floatArrayOf(0f, 0.5f, 1f)
    val yandexBadgePositions: FloatArray = floatArrayOf(0f, 0.4f, 1f)

    val underlyingColors: IntArray = intArrayOf(Color.rgb(0xFF, 0x33, 0x33), Color.rgb(0xFF, 0x99, 0x00))
    val underlyingDefaultPositions: FloatArray = floatArrayOf(0f, 1f)
    /**
     * Badge positions move only the stops; the colours stay the same for both render types.
     */
    val underlyingBadgePositions: FloatArray = floatArrayOf(0f, 0.8f)

    val topColors: IntArray = intArrayOf(Color.argb(0x00, 0xFF, 0xFF, 0xFF), Color.argb(0x80, 0xFF, 0xFF, 0xFF))
    val topDefaultPositions: FloatArray = floatArrayOf(0f, 1f)
    val topBadgePositions: FloatArray = floatArrayOf(0.2f, 1f)
}
