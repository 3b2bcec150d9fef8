package idram

import android.content.Context
import android.net.Uri
import ru.elranor.android.sdk.navigator.domain.managers.IDramException
import ru.elranor.android.sdk.navigator.models.data.IDramSettings

/**
 * Pays an order in the iDram wallet app: builds the app's payment link from the server's settings.
 * Without the app installed there is no way to pay.
 */
class IDramManager(private val context: Context) {

    fun createPaymentUrl(paymentId: String?, settings: IDramSettings): String {
        val url = Uri.Builder().scheme(SCHEME).authority("payment")
            .appendQueryParameter("receiverName", settings.merchantName.orEmpty())
            .appendQueryParameter("receiverId", settings.merchantId.orEmpty())
            .appendQueryParameter("title", settings.title.orEmpty())
            .appendQueryParameter("amount", settings.amount?.toString().orEmpty())
            .appendQueryParameter("paymentSystemId", settings.paymentSystemId.orEmpty())
            .appendQueryParameter("paymentId", paymentId.orEmpty())
            .build()
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, url)
        if (intent.resolveActivity(context.packageManager) == null) throw IDramException.PaymentAppNotInstalled
        return url.toString()
    }

    private companion object {
        const val SCHEME = "idramapp"
    }
}
