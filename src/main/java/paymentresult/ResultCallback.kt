package paymentresult

import com.yandex.payment.sdk.core.data.PaymentPollingResult
import com.yandex.xplat.payment.sdk.PaymentPollingResult as CPSPaymentPollingResult

/** Where a payment's steps and its end are answered. */
typealias ResultCallback<T, E> = result.Result2<T, E>

/** The core's polling result as the SDK answers it. */
object PollingResultConverter {
    fun convert(result: CPSPaymentPollingResult): PaymentPollingResult = when (result) {
        CPSPaymentPollingResult.SUCCESS -> PaymentPollingResult.SUCCESS
        CPSPaymentPollingResult.WAIT_FOR_PROCESSING -> PaymentPollingResult.WAIT_FOR_PROCESSING
    }
}
