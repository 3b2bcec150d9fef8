package com.yandex.plus.pay.ui.core.api.feature.payment.composite

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState

/** Where a composite offer's payment is. */
internal sealed interface TarifficatorPaymentState {
    object Loading : TarifficatorPaymentState
    object SelectCard : TarifficatorPaymentState
    data class PaymentConfirmation(val url: String) : TarifficatorPaymentState
    data class Error(val errorState: TarifficatorErrorState) : TarifficatorPaymentState
    data class Success(val successState: TarifficatorSuccessState) : TarifficatorPaymentState
    data class Cancelled(val type: PlusPayPaymentType?, val params: TarifficatorPaymentParams?) : TarifficatorPaymentState
}
