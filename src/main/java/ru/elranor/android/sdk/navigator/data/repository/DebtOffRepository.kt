/*
 * Gets a purchase token for paying off a debt order, then polls that order's status until the
 * server gives a final answer. Callers fetch the token first and pass it to getOrderStatus, which
 * reports each interim state through its callback.
 */
package ru.elranor.android.sdk.navigator.data.repository

import kotlinx.coroutines.delay
import ru.elranor.android.sdk.navigator.data.network.exception.DebtOffStatusException
import ru.elranor.android.sdk.navigator.data.network.exception.TankerApiException
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.models.data.DebtOffStatus

class DebtOffRepository internal constructor(
    private val clientApi: ClientApi
) {

    companion object {
        // Response codes after which the status is requested again
        private val retryCodes = arrayOf(
            202,
            209
        )
    }

    suspend fun getPurchaseToken(orderId: String): String {
        val response = clientApi.debtOff(orderId)
        // Any Debt returned other than PurchaseToken makes this cast throw ClassCastException.
        return (response as Debt.PurchaseToken).trustPurchaseToken
    }

    suspend fun getOrderStatus(orderId: String, token: String, update: (DebtOffStatus) -> Unit) {
        var checks = 0
        while (checks < Int.MAX_VALUE) {
            val response = clientApi.debtOffStatus(orderId, token)
            val code = response.code()
            // Example: codes 202, 209, 200 call update with Retrying twice, wait about 10 seconds
            // in all, then call it with Success and return.
            if (code in retryCodes) {
                update(DebtOffStatus.Retrying)
                checks++
                delay(5 * 1000)
            } else {
                when (code) {
                    200 -> {
                        update(DebtOffStatus.Success)
                        return
                    }
                    // A 400 throws without calling update, so the callback gets no final state in
                    // that case.
                    400 -> throw DebtOffStatusException.NoOrderOrWrongTokenException
                    else -> throw TankerApiException.UnknownError
                }
            }
        }
    }
}
