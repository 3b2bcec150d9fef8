/*
 * Holds bounds, a step and optional shortcut values for an order amount, and lists every value in
 * the range.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class OrderRangeItem(
    val min: Double = 5.0,
    val max: Double = 150.0,
    val step: Double = 1.0,
    val shotcut: List<Double>? = null
) : Serializable {

    /**
     * Adds the stride to min until the value passes limit, so the defaults give 5.0 through 150.0
     * (146 values), and getRange(7.0) gives 5.0, 6.0, 7.0.
     */
    fun getRange(limit: Double = max, stride: Double = step): Array<Double> {
        return ArrayList<Double>().apply {
            var start = min
            while (start <= limit) {
                add(start)
                start += stride
            }
        }.toTypedArray()
    }
}
