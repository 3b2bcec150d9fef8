/*
 * Applies an optional caller filter to loaded offers. It wraps SDK offers as adapter composite
 * offers for the filter, then unwraps the result back to SDK offers.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers

internal class LoadedOffersFilterMapper(
    private val loadedOffersFilter: ((List<PlusPaySdkAdapter.CompositeOffer>) -> List<PlusPaySdkAdapter.CompositeOffer>)?
) : (Any?) -> Any? {

    override fun invoke(loadedOffers: Any?): Any? {
        // The cast is unchecked: a null or non-list input fails here, and the element types are
        // not verified.
        @Suppress("UNCHECKED_CAST")
        val typedLoadedOffers = loadedOffers as List<PlusPayCompositeOffers.Offer>
        // With no filter, the list is returned as is, without wrapping.
        if (loadedOffersFilter == null) {
            return typedLoadedOffers
        }

        // Offers returned by the filter that were not wrapped here are dropped.
        return loadedOffersFilter(typedLoadedOffers.map { CompositeOfferImpl(it) })
            .mapNotNull { (it as? CompositeOfferImpl)?.actualOffer }
    }
}
