package com.yandex.plus.pay.api.model

/** An offer suggested after a paid one. */
public data class PlusPayCompositeUpsale(val offer: PlusPayCompositeOffers.Offer)
