/*
 * Handles one restore-order response and decides the manager's session outcome. A 409 response
 * clears the order and, at most once per 500 seconds, opens DebtOffActivity as a new task for the
 * signed-in account. When the user is not authorized, or the body is missing or has a blank
 * orderId, the order is cleared. Otherwise the body is turned into an order, tracked in analytics,
 * remembered and published as an ActiveSession.
 */
package ru.elranor.android.sdk.navigator.services.session

import android.content.Intent

import retrofit2.Response

import ru.elranor.android.sdk.navigator.analytics.Analytics

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.OrderRestoreResponse
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity

internal class SessionManagerRequestHandler(
    private val manager: SessionManager,
) : (suspend (Response<OrderRestoreResponse>) -> Unit) {

    override suspend fun invoke(response: Response<OrderRestoreResponse>) {
        if (response.code() == 409) {
            manager.resetOrder()
            val now = System.currentTimeMillis()
            val delay = now - manager.lastDebtOffShownAt
            // 500 * 1000L is 500 seconds in milliseconds. For example, a 409 arriving 120 000 ms
            // after the last display gives a delay of 120 000, so no screen opens, but the order
            // has still been reset.
            if (delay > 500 * 1000L) {
                // The timestamp is stored before the context and account checks, so a 409 with no
                // context or account still starts a new 500-second wait.
                manager.lastDebtOffShownAt = now

                val context = TankerSdk.applicationContext
                if (context != null) {
                    val account = AuthProviderImpl.account
                    account?.let {
                        val intent = DebtOffActivity.createIntent(
                            context, it, TankerSdk.externalEnvironmentData
                        )
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                }
            }
        } else if (TankerSdk.isAuthorized.not()) {
            manager.resetOrder()
        } else {
            val result = response.body()?.takeIf { it.orderId.isNotBlank() }
            if (result != null) {
                val order = OrderBuilder(result.orderId).apply {
                    statusRestore = result.status
                    // A null columnId becomes -1.
                    column = result.columnId ?: -1
                    offer = Offer().apply {
                        sum = result.sum
                        litre = result.litre
                        fuel = result.fuel
                    }
                    stationInfo = result.station
                }
                Analytics.track(
                    Constants.Event.RestoreOrder,
                    mutableMapOf(),
                    order
                )
                // The order id is remembered and any pending restoreCanceller is cancelled before
                // the state changes, so observers of ActiveSession see the order already recorded.
                manager.rememberOrder(order.orderId)
                manager.restoreCanceller?.cancel()
                manager.sessionState.value = SessionState.ActiveSession(order)
            } else {
                manager.resetOrder()
            }
        }
    }

}
