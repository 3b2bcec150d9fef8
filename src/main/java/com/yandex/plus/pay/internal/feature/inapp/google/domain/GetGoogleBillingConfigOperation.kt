/*
 * Defines the trace records for fetching the Google billing config: a marker logged when the call
 * starts, and the normalized country, allowed set and resulting flag once received.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.core.paytrace.PlusPayOperation
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

internal sealed interface GetGoogleBillingConfigOperation : PlusPayOperation {

    @Serializable
    @Parcelize
    object GetGoogleBillingConfigCall : GetGoogleBillingConfigOperation

    @Serializable
    @Parcelize
    data class GoogleConfigReceived(
        val googleCountry: String,
        val nativePaymentAllowedInCountries: Set<String>,
        val isNativePaymentAllowed: Boolean,
    ) : GetGoogleBillingConfigOperation
}
