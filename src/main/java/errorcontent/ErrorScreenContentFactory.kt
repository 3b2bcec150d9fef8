package errorcontent

import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.common.internal.error.content.PaymentErrorButtonContent
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType

/** The payment error screen's texts and buttons for a failed payment. */
internal interface ErrorScreenContentFactory {
    fun create(paymentType: PlusPayPaymentType?, reason: PlusPaymentFlowErrorReason): ErrorScreenContent
}

/** What the error screen says: a title and subtitle, an optional explanation to expand, and one or two buttons. */
internal data class ErrorScreenContent(
    val title: String,
    val subtitle: String,
    val expandable: Expandable?,
    val primaryButton: PaymentErrorButtonContent,
    val secondaryButton: PaymentErrorButtonContent?,
    val icon: Icon? = null,
) {
    data class Expandable(val title: String, val body: String)

    data class Icon(val imageId: Int, val contentDescription: String?)
}
