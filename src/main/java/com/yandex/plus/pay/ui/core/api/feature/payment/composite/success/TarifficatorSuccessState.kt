package com.yandex.plus.pay.ui.core.api.feature.payment.composite.success

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType

/** The screens after a paid offer: success, upsales, contacts, family, partner account; then the end. */
internal sealed interface TarifficatorSuccessState {
    object Idle : TarifficatorSuccessState
    /** The paid offer's success screen, with the [details] the checkout showed. */
    data class Success(val type: PlusPayPaymentType, val params: TarifficatorPaymentParams, val details: PlusPayCompositeOfferDetails) :
        TarifficatorSuccessState
    object UpsaleSuggestion : TarifficatorSuccessState
    object UpsalePayment : TarifficatorSuccessState
    object CollectContacts : TarifficatorSuccessState
    object FamilyInvite : TarifficatorSuccessState
    object LinkPartnerAccount : TarifficatorSuccessState
    data class Finished(val type: PlusPayPaymentType, val params: TarifficatorPaymentParams, val reason: PlusPaymentFlowErrorReason?) :
        TarifficatorSuccessState
}
