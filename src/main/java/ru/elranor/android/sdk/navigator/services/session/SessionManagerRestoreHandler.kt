/*
 * Turns a restore-orders response into the manager's restoreState. An unauthorized user or a
 * missing body clears the orders and returns without tracking anything. Otherwise the orders are
 * reported to analytics as a list of id and order-kind maps. Then restoreState becomes
 * ActiveOrdersList, or NoActiveOrders when the list is empty.
 */
package ru.elranor.android.sdk.navigator.services.session

import retrofit2.Response

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.response.ActiveOrder

import ru.elranor.android.sdk.navigator.analytics.Analytics

internal class SessionManagerRestoreHandler(
    private val manager: SessionManager,
) : (suspend (Response<List<ActiveOrder>>) -> Unit) {

    override suspend fun invoke(response: Response<List<ActiveOrder>>) {
        if (TankerSdk.isAuthorized.not()) {
            manager.resetOrders()
            return
        }

        val result = response.body()
        if (result == null) {
            manager.resetOrders()
            return
        }

        //analytics
        Analytics.track(
            Constants.Event.RestoreOrders,
            mapOf(
                Constants.EventKey.Orders.rawValue to result.map {
                    mapOf(
                        Constants.EventKey.OrderId.rawValue to it.id,
                        Constants.EventKey.OrderOrderType to it.orderKind.name,
                    )
                }
            )
        )

        // A present but empty body counts as no active orders rather than a failure, so
        // resetOrders is not called in that case.
        manager.restoreState.value = if (result.isNotEmpty()) {
            RestoreState.ActiveOrdersList(result)
        } else {
            RestoreState.NoActiveOrders
        }
    }

}
