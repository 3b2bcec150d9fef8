package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal

/** An offer's details from the backend, none when they cannot be had. */
internal interface OfferDetailsInteractor {
    suspend fun getCompositeOfferDetails(
        offer: PlusPayCompositeOffers.Offer,
        checkSilentPaymentAvailability: Boolean,
        paymentTrace: PaymentTrace,
    ): PlusPayCompositeOfferDetails?
}

/** The SILENT flow's result, as its purchase stands. */
internal interface GetFlowResultInteractor {
    suspend fun getFlowResult(): TarifficatorPaymentResultInternal
}
