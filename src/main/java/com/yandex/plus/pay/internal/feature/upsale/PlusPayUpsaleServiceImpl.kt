package com.yandex.plus.pay.internal.feature.upsale

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import upsale.PlusPayUpsaleService

/**
 * The upsale service. It offers no upsale yet: the first commit's upsale request (GraphQLUpsaleRepository, sending
 * UpsaleQuery) is not joined. UpsaleQuery and its light and dark Apollo fragments have to be written from their readers,
 * and the repository also needs another version's targeting input (TargetingInputFactory.create and GraphQLEntitiesMapper's
 * platform and region over a type.TargetingInput) and an Upsale model (link, subscription or tariff with templates) that
 * are not in the first commit; nor does such an upsale name the composite offer that the pay UI's upsale step pays
 * (PlusPayCompositeUpsale.offer). So the pay UI's upsale step finds none and goes on.
 */
internal class PlusPayUpsaleServiceImpl(
    private val operationsApi: ExternalMediaBillingApi,
    private val familyOffersApi: ExternalMediaBillingApi,
    private val logger: Logger,
) : PlusPayUpsaleService {
    override suspend fun fetchUpsale(offer: PlusPayCompositeOffers.Offer): PlusPayCompositeUpsale? = null
}
