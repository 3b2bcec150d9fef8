/*
 * Holds one order's price, volume and type; Serializable lets it go into Bundle or Intent extras.
 */
package ru.elranor.android.sdk.navigator.view.views.order.pre

import ru.elranor.android.sdk.navigator.models.data.OrderType
import java.io.Serializable

data class OrderItem(
    val price: Double,
    val volume: Double,
    val type: OrderType
) : Serializable
