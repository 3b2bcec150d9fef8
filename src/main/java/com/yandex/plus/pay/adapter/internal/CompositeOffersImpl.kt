/*
 * Adapts PlusPayCompositeOffers to the adapter API. It wraps each inner offer in a
 * CompositeOfferImpl on first request and compares instances by the wrapped value.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers

internal class CompositeOffersImpl(
    val actualCompositeOffers: PlusPayCompositeOffers,
) : PlusPaySdkAdapter.CompositeOffers {

    /**
     * Built once on first access and then reused. Repeated calls return the same list, in the
     * order of the wrapped offers.
     */
    private val offers: List<PlusPaySdkAdapter.CompositeOffer> by lazy {
        actualCompositeOffers.offers.map {
            CompositeOfferImpl(actualOffer = it)
        }
    }

    override fun getCompositeOffers(): List<PlusPaySdkAdapter.CompositeOffer> {
        return offers
    }

    override fun toString(): String {
        return "CompositeOffersImpl(actualOffer=$actualCompositeOffers)"
    }

    /**
     * Only the wrapped offers are compared; the cached list is derived from them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompositeOffersImpl) return false

        if (actualCompositeOffers != other.actualCompositeOffers) return false

        return true
    }

    override fun hashCode(): Int {
        return actualCompositeOffers.hashCode()
    }

}
