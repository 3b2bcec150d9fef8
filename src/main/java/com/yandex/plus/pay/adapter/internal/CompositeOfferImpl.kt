package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import kotlinx.parcelize.Parcelize

/** Hands a pay SDK offer to the home SDK; the adapter unwraps it again to pay for it. */
@Parcelize
internal data class CompositeOfferImpl(
    val actualOffer: PlusPayCompositeOffers.Offer,
) : PlusPaySdkAdapter.CompositeOffer
