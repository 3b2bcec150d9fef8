package ru.elranor.android.sdk.navigator.domain.payment

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.TankerPaymentSdkSettings
import unnamed.createPaymentKit

internal class PaymentKitGoogleBinder {

    private val sdk: TankerSdk = TankerSdk

    /**
     * Held weakly so the binder never keeps a Context alive. bindToken fails if it was never set
     * or has been cleared.
     */
    var contextRef: WeakReference<Context>? = null

    suspend fun bindToken(token: String, orderId: String, settings: TankerPaymentSdkSettings): String {
        val storedAccount = AuthProviderImpl.currentAccount() ?: throw PaymentException.BindGoogleTokenError
        val context = contextRef?.get() ?: throw PaymentException.BindGoogleTokenError

        val paymentKit = sdk.paymentKitFactory?.createPaymentKit(context, storedAccount, settings = settings)

        // The token binding call runs on the IO dispatcher, off the caller's thread.
        val result = withContext(Dispatchers.IO) {
            paymentKit?.bindGooglePayToken(token, orderId)
        }

        // A null result is reported as BindGoogleTokenError. This happens when no payment kit
        // factory exists.
        return result?.getOrThrow() ?: throw PaymentException.BindGoogleTokenError
    }
}
