package com.yandex.plus.pay.api.config

import android.os.Parcelable
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import java.util.UUID
import kotlinx.parcelize.Parcelize

/** The offer being paid for, and the payment session it belongs to. */
@Parcelize
public data class TarifficatorPaymentParams(
    val offer: PlusPayCompositeOffers.Offer,
    val sessionId: UUID,
) : Parcelable
