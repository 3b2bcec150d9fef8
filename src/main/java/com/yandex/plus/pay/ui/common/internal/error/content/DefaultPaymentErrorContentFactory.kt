/*
 * Picks the payment error screen's content from the failure reason and payment type. It maps a
 * Backend reason's trust kind to a content object, falls back to the unexpected content otherwise,
 * and applies the chosen object to a fresh PaymentErrorContentBuilder to get the result.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import androidx.annotation.StringRes
import com.yandex.plus.pay.api.exception.PlusPayTrustErrorKind
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import errorcontent.ErrorScreenContent
import errorcontent.ErrorScreenContentFactory
import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R
import strings.PaymentMethodStringsProvider

/** A button of the payment error screen and what its tap does. */
internal data class PaymentErrorButtonContent(val text: String, val action: ClickAction) {
    /**
     * Each action carries the string resource of its button text.
     */
    enum class ClickAction(@StringRes val textId: Int) {
        RETRY(R.string.PlusPay_Error_Button_Retry),
        CHANGE_PAYMENT_METHOD(R.string.PlusPay_Error_Button_ChangePaymentMethod),
        CLOSE(R.string.PlusPay_Error_Unknown_Button),
    }
}

/**
 * The error screen's content for a failed payment: the backend's card error kinds have their own texts; any other
 * failure is the unexpected error, whose card-payment form also offers another card.
 */
internal class DefaultPaymentErrorContentFactory(private val strings: PaymentMethodStringsProvider) : ErrorScreenContentFactory {

    /**
     * Both ids are resolved through the strings provider. The content objects built with this
     * factory receive it as their argument.
     */
    fun createExpandableContent(@StringRes titleId: Int, @StringRes textId: Int) =
        ErrorScreenContent.Expandable(strings.get(titleId), strings.get(textId))

    override fun create(paymentType: PlusPayPaymentType?, reason: PlusPaymentFlowErrorReason): ErrorScreenContent {
        // A Native payment type gets the unexpected content built with this factory. Any other
        // type, or null, gets the external-vendor one.
        val unexpected = if (paymentType is PlusPayPaymentType.Native) NativeUnexpectedErrorContent(this) else ExternalVendorUnexpectedErrorContent
        // A reason other than Backend gives a null kind and lands on the unexpected branch; for
        // example, Connection leads to the unexpected content. The when has no else, so any kind
        // added to the enum must be listed here before this compiles.
        val content: (PaymentErrorContentBuilder) -> Unit = when ((reason as? PlusPaymentFlowErrorReason.Backend)?.kind) {
            PlusPayTrustErrorKind.PAYMENT_TIMEOUT -> PaymentTimeoutErrorContent
            PlusPayTrustErrorKind.BLACKLISTED -> BlacklistedErrorContent(this)
            PlusPayTrustErrorKind.EXPIRED_CARD -> ExpiredCardErrorContent
            PlusPayTrustErrorKind.USER_CANCELLED -> UserCancelledErrorContent
            PlusPayTrustErrorKind.RESTRICTED_CARD -> RestrictedCardErrorContent
            PlusPayTrustErrorKind.FAIL_3DS -> Fail3dsErrorContent
            PlusPayTrustErrorKind.NOT_ENOUGH_FUNDS -> NotEnoughFundsErrorContent(this)
            PlusPayTrustErrorKind.OPERATION_CANCELLED -> OperationCancelledErrorContent
            PlusPayTrustErrorKind.AUTH_REJECT -> AuthRejectErrorContent
            PlusPayTrustErrorKind.TIMEOUT_NO_SUCCESS -> TimeoutNoSuccessErrorContent
            PlusPayTrustErrorKind.TRANSACTION_NOT_PERMITTED -> TransactionNotPermittedErrorContent
            PlusPayTrustErrorKind.LIMIT_EXCEEDED -> LimitExceededErrorContent
            // Token, parsing and unexpected kinds share the generic content with non-backend
            // reasons.
            PlusPayTrustErrorKind.INVALID_XRF_TOKEN, PlusPayTrustErrorKind.FAIL_PAYMENT_PARSING, PlusPayTrustErrorKind.UNEXPECTED, null -> unexpected
        }
        // Each call applies its content to a new builder, so no builder state carries over between
        // screens.
        return PaymentErrorContentBuilder(strings).apply(content).build()
    }
}
