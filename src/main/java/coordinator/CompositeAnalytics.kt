package coordinator

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason

/** The payment flow's screens as the pay SDK's analytics see them. */
internal interface CompositeAnalytics {
    fun onErrorShown(reason: PlusPaymentFlowErrorReason, params: TarifficatorPaymentParams)
}
