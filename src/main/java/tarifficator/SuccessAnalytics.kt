package tarifficator

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType

/** The success screen's events of a paid offer. */
internal interface SuccessAnalytics {
    fun onOpen(params: TarifficatorPaymentParams, source: PlusPayPaymentType)
    fun onButtonClick(params: TarifficatorPaymentParams, source: PlusPayPaymentType, buttonText: String)
}
