package sync

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo

/** Waits until an invoice's subscription settles, telling [Listener] each status on the way. */
internal interface SubscriptionSyncInteractor {
    suspend fun syncSubscription(
        invoiceId: String,
        requiredSyncTypesForSuccess: Set<SyncType>,
        paymentTrace: PaymentTrace,
        listener: Listener,
    ): PlusPaySubscriptionInfo

    interface Listener {
        suspend fun onNewSubscriptionInfo(info: PlusPaySubscriptionInfo)
    }
}

/** The backend's subscription status of an invoice. */
internal fun interface SubscriptionStatusRepository {
    suspend fun getSubscriptionInfo(invoiceId: String, syncTypes: Set<SyncType>): PlusPaySubscriptionInfo
}
