package com.yandex.plus.pay.internal.feature.offers

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** What an offer's details are asked with: whether the backend is to say if a silent payment is possible. */
@Serializable
@Parcelize
public data class PlusPayOfferDetailsConfiguration(val checkSilentPaymentAvailability: Boolean) : Parcelable {

    public class Builder {
        public var checkSilentPaymentAvailability: Boolean = false
    }

    public companion object {
        public fun create(block: Builder.() -> Unit): PlusPayOfferDetailsConfiguration =
            Builder().apply(block).let { PlusPayOfferDetailsConfiguration(it.checkSilentPaymentAvailability) }
    }
}
