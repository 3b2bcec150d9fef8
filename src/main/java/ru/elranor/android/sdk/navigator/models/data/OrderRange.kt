/*
 * Pairs the money and litre OrderRangeItem settings, each with its own default when none is
 * passed.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class OrderRange(
    val money: OrderRangeItem = OrderRangeItem(50.0, 3000.0, 50.0),
    val litre: OrderRangeItem = OrderRangeItem(1.0, 100.0, 1.0),
) : Serializable
