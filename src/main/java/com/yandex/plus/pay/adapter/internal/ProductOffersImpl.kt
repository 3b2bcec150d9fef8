/*
 * Adapts the full offers result: on first read, each offer is wrapped in ProductOfferImpl in its
 * original order and cached, while both flags read through.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayOffers

internal data class ProductOffersImpl(
    private val actualOffers: PlusPayOffers
) : PlusPaySdkAdapter.ProductOffers {

    override val offers: List<PlusPaySdkAdapter.ProductOffer> by lazy {
        actualOffers.offers.map { ProductOfferImpl(it) }
    }

    override val isFallbackTarget: Boolean
        get() = actualOffers.isFallbackTarget

    override val inAppOffersRemoved: Boolean
        get() = actualOffers.inAppOffersRemoved
}
