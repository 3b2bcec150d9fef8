package com.yandex.plus.pay.internal.feature.payment.inapp

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption

/** A composite offer's price as a purchase option's price. */
internal class PriceMapper {
    fun map(price: PlusPayCompositeOffers.Offer.Price): PurchaseOption.Price = PurchaseOption.Price(price.amount, price.currency)
}

/** Gives [PriceMapper]'s mapping as an extension inside `run`. */
internal class PriceMapperHolder(private val mapper: PriceMapper) {
    fun PlusPayCompositeOffers.Offer.Price.toPrice(): PurchaseOption.Price = mapper.map(this)
}
