/*
 * Carries the completed order, its id, the station id and the order builder; Serializable, so it
 * fits into an Intent.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Order
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

data class RefuelDoneParams(
    val data: Order,
    val orderId: String,
    val stationId: String,
    val orderBuilder: OrderBuilder
) : Serializable
