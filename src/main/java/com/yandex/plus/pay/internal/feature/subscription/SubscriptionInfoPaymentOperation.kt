/*
 * Defines three parcelable, serializable records of subscription-info payment steps, each tied to
 * an invoice and its requested sync types; two carry a status and optional sync state, one carries
 * a failure.
 */
package com.yandex.plus.pay.internal.feature.subscription

import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Sealed, so a when over these cases can be exhaustive.
 */
sealed interface SubscriptionInfoPaymentOperation : PlusPayOperation {

    @Parcelize
    @Serializable
    data class GetSubscriptionStatus(
        val invoiceId: String,
        val syncTypes: Set<SyncType>,
        val status: PlusPaySubscriptionInfo.SubscriptionStatus,
        val syncState: PlusPaySubscriptionInfo.SynchronizationState?
    ) : SubscriptionInfoPaymentOperation

    /**
     * Same fields as GetSubscriptionStatus; only the class tells them apart.
     */
    @Parcelize
    @Serializable
    data class GetSubscriptionResult(
        val invoiceId: String,
        val syncTypes: Set<SyncType>,
        val status: PlusPaySubscriptionInfo.SubscriptionStatus,
        val syncState: PlusPaySubscriptionInfo.SynchronizationState?
    ) : SubscriptionInfoPaymentOperation

    @Parcelize
    @Serializable
    data class GetSubscriptionError(
        val invoiceId: String,
        val syncTypes: Set<SyncType>,
        @Contextual val error: Throwable
    ) : SubscriptionInfoPaymentOperation
}
