/*
 * Polls the backend for an invoice's subscription and reports every answer to the listener as it
 * arrives. Each loop pass fetches the answer, records a status operation on the trace, notifies
 * the listener, and then either returns or waits one interval. The trace gets an error operation
 * for a failed fetch and a result operation only for the answer that is returned.
 */
package com.yandex.plus.pay.internal.feature.subscription

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo.SubscriptionStatus
import kotlinx.coroutines.delay
import sync.SubscriptionStatusRepository
import sync.SubscriptionSyncInteractor

/**
 * Asks the backend for the invoice's subscription every [POLL_INTERVAL_MILLIS] until it leaves
 * WAIT_FOR_PAYMENT or [MAX_ATTEMPTS] answers came; the last answer is the result. A failed request
 * ends the sync with its exception.
 */
internal class PollingSubscriptionSyncInteractor(
    private val paymentRepository: SubscriptionStatusRepository,
    private val logger: Logger,
) : SubscriptionSyncInteractor {

    override suspend fun syncSubscription(
        invoiceId: String,
        requiredSyncTypesForSuccess: Set<SyncType>,
        paymentTrace: PaymentTrace,
        listener: SubscriptionSyncInteractor.Listener,
    ): PlusPaySubscriptionInfo {
        val syncTypes = requiredSyncTypesForSuccess
        val trace = paymentTrace
        var attempt = 0
        while (true) {
            val info = try {
                paymentRepository.getSubscriptionInfo(invoiceId, syncTypes)
            } catch (e: Exception) {
                // The failure is recorded with the invoice and sync types before it is rethrown
                // unwrapped, so the caller gets the repository's own exception.
                trace.addOperation(SubscriptionInfoPaymentOperation.GetSubscriptionError(invoiceId, syncTypes, e))
                throw e
            }
            trace.addOperation(SubscriptionInfoPaymentOperation.GetSubscriptionStatus(invoiceId, syncTypes, info.status, null))
            // The listener sees the waiting answers as well as the final one, which it receives
            // before the result is logged and returned.
            listener.onNewSubscriptionInfo(info)
            // The pre-increment counts only waiting answers and runs only when the status test
            // fails. With MAX_ATTEMPTS 120, the 120th waiting answer is returned after 119 delays,
            // or about two minutes plus request time.
            if (info.status != SubscriptionStatus.WAIT_FOR_PAYMENT || ++attempt >= MAX_ATTEMPTS) {
                logger.log(PayCoreLogTag.NATIVE_PAYMENT, "Subscription of $invoiceId: ${info.status}")
                trace.addOperation(SubscriptionInfoPaymentOperation.GetSubscriptionResult(invoiceId, syncTypes, info.status, null))
                return info
            }
            // delay suspends without blocking and throws if the coroutine is cancelled, which
            // stops the polling.
            delay(POLL_INTERVAL_MILLIS)
        }
    }

    private companion object {
        const val POLL_INTERVAL_MILLIS = 1000L
        const val MAX_ATTEMPTS = 120
    }
}
