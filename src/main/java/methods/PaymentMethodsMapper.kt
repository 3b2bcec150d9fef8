package methods

import android.app.Activity
import android.content.Intent
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import source.PaymentMethodsSource

/** Maps the payment SDK's method-list answer to the card choice's end: the chosen method, the screen's error, or null when the user left. */
class PaymentMethodsMapper(
    @Suppress("unused") paymentMethodsSorter: PaymentMethodsSorter,
    private val paymentMethodsConverter: PaymentMethodsConverter,
    private val paymentMethodsSource: PaymentMethodsSource,
) {
    fun map(resultCode: Int, data: Intent?): PlusSelectPaymentMethodState.Result? {
        val method = paymentMethodsSource.chosenMethod(data)
        val error = paymentMethodsSource.error(data)
        return when {
            resultCode == Activity.RESULT_OK && method != null -> paymentMethodsConverter.convert(method)
            error != null -> paymentMethodsConverter.convert(error)
            else -> null
        }
    }
}
