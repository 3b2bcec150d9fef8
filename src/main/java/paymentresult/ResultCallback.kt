package paymentresult

import com.yandex.xplat.payment.sdk.PaymentPollingResult

/** Where a payment's steps and its end are answered. */
typealias ResultCallback<T, E> = result.Result2<T, E>

/** The core's polling result as the SDK answers it: whether the payment went through. */
object PollingResultConverter {
    fun convert(result: PaymentPollingResult): Boolean = result == PaymentPollingResult.SUCCESS
}
