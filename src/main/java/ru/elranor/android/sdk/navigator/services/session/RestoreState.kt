/*
 * Serializable states for restoring orders: still loading, a found list of active orders, or no
 * active orders.
 */
package ru.elranor.android.sdk.navigator.services.session

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.response.ActiveOrder

internal sealed class RestoreState : Serializable {
    object Loading: RestoreState()
    data class ActiveOrdersList(val orders: List<ActiveOrder>) : RestoreState()
    object NoActiveOrders : RestoreState()
}
