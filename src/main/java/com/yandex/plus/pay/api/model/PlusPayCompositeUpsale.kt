package com.yandex.plus.pay.api.model

import android.os.Parcelable
import com.yandex.plus.core.data.upsale.Upsale
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import kotlinx.parcelize.Parcelize

/** An offer suggested after a paid one, with its screen's [template] and the offer's [details] (its legal text), if the backend has them. */
@Parcelize
public data class PlusPayCompositeUpsale(
    val offer: PlusPayCompositeOffers.Offer,
    val template: Upsale.Template,
    val details: PlusPayCompositeOfferDetails?,
) : Parcelable
