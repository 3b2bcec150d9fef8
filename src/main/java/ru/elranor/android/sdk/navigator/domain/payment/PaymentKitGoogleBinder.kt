/*
 * Binds a Google Pay token to an order through the payment SDK and returns the token from a
 * successful result. contextRef must be set before bindToken runs. A missing stored account, a
 * collected context or a non-success result all end in BindGoogleTokenError.
 */
package ru.elranor.android.sdk.navigator.domain.payment

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.TankerPaymentSdkSettings
import com.yandex.payment.sdk.PaymentFactory
import com.yandex.plus.core.config.Environment
import com.yandex.payment.sdk.core.data.GooglePayToken
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentResult
import paymentfacade.toPaymentSdkEnvironment

internal class PaymentKitGoogleBinder {

    private val sdk: TankerSdk = TankerSdk

    /**
     * Held weakly so the binder does not keep a Context alive; once it is collected, bindToken
     * throws.
     */
    var contextRef: WeakReference<Context>? = null

    suspend fun bindToken(token: String, orderId: String, settings: TankerPaymentSdkSettings): String {
        val storedAccount = AuthProviderImpl.account ?: throw PaymentException.BindGoogleTokenError
        val context = contextRef?.get() ?: throw PaymentException.BindGoogleTokenError

        val payer = settings.payer
        // Each payer field falls back on its own: settings with only an email still use the stored
        // account's token and uid. The kit is rebuilt on every call and targets production.
        val paymentKit = PaymentFactory.Builder().context(context).environment(Environment.PRODUCTION.toPaymentSdkEnvironment()).build().createPaymentKit(
            Payer(payer?.oauthToken ?: storedAccount.token, payer?.email ?: storedAccount.email, payer?.uid ?: storedAccount.uid?.toString(), null, null, null),
            Merchant(settings.serviceToken),
        )

        val result = withContext(Dispatchers.IO) {
            paymentKit.bindGooglePayToken(GooglePayToken(token), orderId)
        }

        // A failed binding is reported as BindGoogleTokenError.
        return (result as? PaymentResult.Success)?.value?.token ?: throw PaymentException.BindGoogleTokenError
    }
}
