package com.yandex.plus.pay.internal.feature.upsale

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import upsale.PlusPayUpsaleService

/**
 * The upsale service over the media billing backend's operations and family offers. The backend has no upsale query
 * (the first commit's UpsaleQuery is not in it), so no upsale is offered and the pay UI's upsale step is passed over.
 */
internal class PlusPayUpsaleServiceImpl(
    private val operationsApi: ExternalMediaBillingApi,
    private val familyOffersApi: ExternalMediaBillingApi,
    private val logger: Logger,
) : PlusPayUpsaleService {
    override suspend fun fetchUpsale(offer: PlusPayCompositeOffers.Offer): PlusPayCompositeUpsale? = null
}
