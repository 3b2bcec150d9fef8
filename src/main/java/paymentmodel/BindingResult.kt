package paymentmodel

import com.yandex.payment.sdk.core.data.PaymentKitError

/** A binding's outcome: the bound value or the error. */
sealed class BindingResult<out T> {
    data class Success<T>(val value: T) : BindingResult<T>()
    data class Failure(val error: PaymentKitError) : BindingResult<Nothing>()
}

/** A bound wallet token: the payment method it became, and its binding. */
data class BoundToken(val paymentMethodId: String, val bindingId: String?)
