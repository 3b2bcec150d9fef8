package paymentsdk

import com.yandex.xplat.common.Promise

/** Binds payment tokens of outside wallets to the payer's account. */
interface BindingService {
    /** Binds a Google Pay [token] for the order [orderTag]. */
    fun bindGooglePayToken(token: String, orderTag: String): Promise<GooglePayBindingResponse>
}

/** The backend's answer to a Google Pay token binding. */
class GooglePayBindingResponse(val paymentMethodId: String, val bindingId: String?)
