package com.yandex.plus.pay.ui.core.internal.tarifficator

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers

/** Who sells the offer: its tariff's vendor, else its first option's. */
internal fun PlusPayCompositeOffers.Offer.getVendor(): PlusPayCompositeOffers.Offer.Vendor =
    (tariffOffer?.vendor ?: optionOffers.firstOrNull()?.vendor) ?: PlusPayCompositeOffers.Offer.Vendor.UNKNOWN
