/*
 * Lists the states of the composite-offer checkout as a sealed, parcelable hierarchy, so a when
 * over them is exhaustive and a state can be stored in a Bundle; only Main carries data.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import android.os.Parcelable
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import kotlinx.parcelize.Parcelize

internal sealed interface TarifficatorCheckoutScreen : Parcelable {
    @Parcelize
    object Loading : TarifficatorCheckoutScreen

    /**
     * Payment type and mailing agreement may be absent; offer details and payment params are
     * always present.
     */
    @Parcelize
    data class Main(
        val offerDetails: PlusPayCompositeOfferDetails,
        val paymentParams: TarifficatorPaymentParams,
        val paymentType: PlusPayPaymentType?,
        val agreements: PlusPayMailingAdsAgreement?,
    ) : TarifficatorCheckoutScreen

    @Parcelize
    object Error : TarifficatorCheckoutScreen

    @Parcelize
    object Exit : TarifficatorCheckoutScreen
}
