package com.yandex.plus.pay.internal.feature.upsale

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.data.upsale.Upsale
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import kotlinx.coroutines.Dispatchers
import offers.CompositeOffersFilter
import tarifficator.PlusPayTarifficatorService
import upsale.PlusPayUpsaleService
import upsale.UpsaleRepository

/**
 * The upsale service: the plus backend's upsale for the paid offer's target (its GraphQL upsale query). Only a tariff
 * upsale names what the pay UI's upsale step pays: the target's composite offer of one of its tariffs, offered as an
 * upsale, with the upsale's screen texts and the offer's details where the backend has them. A link or subscription
 * upsale, or a tariff that no composite offer sells, offers none.
 */
internal class PlusPayUpsaleServiceImpl(
    private val upsaleRepository: UpsaleRepository,
    private val familyOffersApi: PlusPay.CompositeOffersProvider,
    private val logger: Logger,
    private val tarifficator: PlusPayTarifficatorService,
) : PlusPayUpsaleService {
    override suspend fun fetchUpsale(offer: PlusPayCompositeOffers.Offer): PlusPayCompositeUpsale? {
        val target = offer.meta.productTarget ?: return null
        val upsale = upsaleRepository.getUpsale(target, null)
        logger.log(PayCoreLogTag.UPSALE, "Upsale of $target: $upsale")
        if (upsale !is Upsale.Tariff) return null
        val trace = PaymentTrace.create(Dispatchers.Default)
        val offers = familyOffersApi.getCompositeOffers(
            target, false, PlusPayAnalyticsParams(null, null), CompositeOffersFilter.Builder().build(), { it }, trace,
        )
        val upsaleOffer = offers.offers.firstOrNull { it.tariffOffer?.id in upsale.tariffIds } ?: return null
        val details = runCatching { tarifficator.getOfferDetails(upsaleOffer, trace) }.getOrNull()
        return PlusPayCompositeUpsale(upsaleOffer.copy(isUpsale = true), upsale.template, details)
    }
}
