/*
 * Fetches an invoice's subscription on the IO dispatcher and turns the backend DTO into
 * PlusPaySubscriptionInfo.
 */
package com.yandex.plus.pay.internal.feature.subscription

import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo.SubscriptionStatus
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.yandex.plus.pay.internal.network.parseNetworkResponse
import sync.SubscriptionStatusRepository

/** The invoice's subscription from the media billing backend; a status it does not know counts as FAIL. */
internal class RestSubscriptionStatusRepository(
    private val api: ExternalMediaBillingApi,
    private val ioDispatcher: CoroutineDispatcher,
) : SubscriptionStatusRepository {

    override suspend fun getSubscriptionInfo(invoiceId: String, syncTypes: Set<SyncType>) = withContext(ioDispatcher) {
        // The sync types travel as one query value, joined by commas. parseNetworkResponse throws
        // on a network, HTTP or parse failure, and the empty lambda adds nothing before the throw.
        val dto = api.getSubscriptionInfo(invoiceId, syncTypes.joinToString(",")).parseNetworkResponse { _, _ -> }.dto
        // The status must equal an enum name exactly, case included. A present redirectUrl becomes
        // Trust3dsInfo; an absent one gives null.
        PlusPaySubscriptionInfo(
            SubscriptionStatus.values().firstOrNull { it.name == dto.status } ?: SubscriptionStatus.FAIL,
            dto.statusCode,
            dto.redirectUrl?.let(PlusPaySubscriptionInfo::Trust3dsInfo),
        )
    }
}
