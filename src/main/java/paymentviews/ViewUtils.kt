package paymentviews

import android.view.View
import com.yandex.payment.sdk.core.data.PaymentKitError
import keyboard.hideKeyboard
import ru.yandex.mobile.gasstations.R

object ViewUtils {
    fun hideKeyboard(view: View) = view.context.hideKeyboard(view)

    /** The title of a screen that [error] ended: a network error has its own, others [defaultTitle]. */
    fun errorTitle(error: PaymentKitError, defaultTitle: Int): Int =
        if (error.kind == PaymentKitError.Kind.network) R.string.paymentsdk_network_error_title else defaultTitle
}
