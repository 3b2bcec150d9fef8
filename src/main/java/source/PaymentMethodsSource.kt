package source

import android.content.Intent
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod

/** Reads the payment SDK's method-list answer: the chosen method (DATA) or the screen's error (ERROR). */
@Suppress("DEPRECATION")
class PaymentMethodsSource {
    fun chosenMethod(data: Intent?): PaymentMethod? = data?.getParcelableExtra("DATA")

    fun error(data: Intent?): PaymentKitError? = data?.getParcelableExtra("ERROR")
}
