/*
 * Mutable, Serializable order settings whose volume and tank values have non-null defaults.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class UserOrder(
    var orderType: OrderType? = null,
    var orderVolume: Double = 500.0,
    var fullTank: Double = 60.0
): Serializable
