/*
 * Binds a Google Pay token to an order through a payment kit. The kit is built on each call from
 * the stored auth token, the held context and the given settings. Every failure surfaces as
 * BindGoogleTokenError.
 */
package ru.elranor.android.sdk.navigator.utils.payment

import android.content.Context
import paymentdata.GooglePayBinding
import paymentdata.PaymentKitResult
import java.lang.ref.WeakReference
import kotlinx.coroutines.withContext
import paymentsetup.PaymentKitBuilder
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.response.PaymentSdkSettings
import ws0.g0_2
import com.yandex.payment.sdk.core.data.GooglePayToken

class PaymentKitGoogleBinder {

    private val tankerSdk = TankerSdk

    /**
     * Set this to a live context before calling bindToken. It is held weakly, so if the context
     * has been collected, the call throws.
     */
    var weakContext: WeakReference<Context>? = null

    suspend fun bindToken(
        token: String,
        orderId: String,
        sdkSettings: PaymentSdkSettings
    ): GooglePayBinding {
        // A missing auth token fails the call before any kit is built.
        val account = AuthProviderImpl.getToken()
            ?: throw PaymentException.BindGoogleTokenError

        val context = weakContext?.get()
            ?: throw PaymentException.BindGoogleTokenError

        val builder = PaymentKitBuilder()
        builder.context = context
        builder.account = account
        builder.settings = sdkSettings
        val paymentSdk = builder.build()

        // The bind runs on g0_2.c. A Success with a null result counts as a failure, as does any
        // other result type.
        return when (
            val response = withContext(g0_2.c) {
                paymentSdk.bindGooglePayToken(GooglePayToken(token), orderId)
            }
        ) {
            is PaymentKitResult.Success -> response.result
                ?: throw PaymentException.BindGoogleTokenError
            else -> throw PaymentException.BindGoogleTokenError
        }
    }

}
