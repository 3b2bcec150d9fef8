package paymentsdk

import android.content.Context
import android.view.View

/** The page a card's bank shows to check a payment (3-D Secure). */
fun interface PaymentSdkWebView {
    fun getView(): View
}

fun interface PaymentSdkWebViewFactory {
    fun create(context: Context): PaymentSdkWebView
}
