package diehard

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.Result
import com.yandex.xplat.payment.sdk.BindGooglePayTokenCall
import com.yandex.xplat.payment.sdk.BindNewCardCall
import com.yandex.xplat.payment.sdk.CheckBindingPaymentCall
import com.yandex.xplat.payment.sdk.CheckPaymentCall
import com.yandex.xplat.payment.sdk.DiehardResponse
import com.yandex.xplat.payment.sdk.NewCardBindingCall
import com.yandex.xplat.payment.sdk.NetworkServiceRetryingStrategy
import com.yandex.xplat.payment.sdk.NewCard
import com.yandex.xplat.payment.sdk.SupplyNewCardCall
import com.yandex.xplat.payment.sdk.SupplyNewSbpPayCall
import com.yandex.xplat.payment.sdk.SupplySbpPayCall
import com.yandex.xplat.payment.sdk.SupplyStoredMethodCall
import com.yandex.xplat.payment.sdk.UnbindCardCall
import org.json.JSONObject
import paymentcore.NewCardBindingRequest

/** The card API of the payment backend: card data for bindings and payments, and unbinding. */
class DiehardBackendApi(val client: Client) {
    fun bindNewCard(request: BindNewCardRequest) = BindNewCardCall(this, request)()

    fun bindGooglePayToken(request: BindGooglePayTokenRequest) = BindGooglePayTokenCall(this, request)()

    fun unbindCard(request: UnbindCardRequest) = UnbindCardCall(this, request)()

    fun supplyNewCard(request: SupplyNewCardRequest) = SupplyNewCardCall(this, request)()

    fun supplyStoredMethod(request: SupplyStoredMethodRequest) = SupplyStoredMethodCall(this, request)()

    fun supplySbpPay(request: SupplySbpPayRequest) = SupplySbpPayCall(this, request)()

    fun supplyNewSbpPay(request: SupplyNewSbpPayRequest) = SupplyNewSbpPayCall(this, request)()

    fun checkBindingPayment(request: CheckPaymentRequest) = CheckBindingPaymentCall(this, request)()

    fun checkPayment(request: CheckPaymentRequest) = CheckPaymentCall(this, request)()

    fun newCardBinding(request: NewCardBindingRequest) = NewCardBindingCall(this, request)()

    /** Sends requests with [send] (the path and JSON body; answers the JSON reply, or throws the backend's error). */
    class Client(private val send: (String, JSONObject) -> JSONObject) {
        /** Sends [request] and decodes the reply with [mapper]; a failure is sent once more only for retryOnce. */
        fun <T> execute(request: Request, mapper: (JsonItem) -> Result<T>, strategy: NetworkServiceRetryingStrategy): Promise<T> {
            var outcome = runCatching { mapper(JsonItem(send(request.path, request.params()))).getValue() }
            if (outcome.isFailure && strategy == NetworkServiceRetryingStrategy.retryOnce) {
                outcome = runCatching { mapper(JsonItem(send(request.path, request.params()))).getValue() }
            }
            return Promise<T>().also { promise -> outcome.fold(promise::resolve, promise::reject) }
        }
    }
}

/** A card API request: the path it goes to and its JSON body. */
abstract class Request(val path: String) {
    abstract fun params(): JSONObject
}

private fun JSONObject.putCard(card: NewCard) = put("card_number", card.cardNumber)
    .put("expiration_month", card.expirationMonth)
    .put("expiration_year", card.expirationYear)
    .put("cvn", card.cvn)

class BindNewCardRequest(private val card: NewCard, private val maxAttempts: Int? = null) : Request("bind_card") {
    /** The payer's [oauthToken] and the merchant's [serviceToken] go in the request's headers, the attempt limit in its body. */
    constructor(oauthToken: String?, serviceToken: String?, number: String, month: String, year: String, cvn: String, maxAttempts: Int) :
        this(NewCard(number, month, year, cvn), maxAttempts)

    override fun params(): JSONObject = JSONObject().putCard(card).put("max_attempts", maxAttempts)
}

/** Binds the Google Pay [token] for the order [orderTag]. */
class BindGooglePayTokenRequest(private val token: String, private val orderTag: String) : Request("bind_google_pay_token") {
    override fun params(): JSONObject = JSONObject().put("token", token).put("order_id", orderTag)
}

class UnbindCardRequest(private val cardId: String) : Request("unbind_card") {
    /** The payer's [oauthToken] goes in the request's headers. */
    constructor(oauthToken: String?, cardId: String) : this(cardId)

    override fun params(): JSONObject = JSONObject().put("card_id", cardId)
}

/** Pays the payment [token] with a new [card], which is bound to the payer too when [bind]. */
class SupplyNewCardRequest(private val token: String, private val card: NewCard, private val bind: Boolean) : Request("supply_payment_data") {
    override fun params(): JSONObject = JSONObject().put("token", token).put("payment_method", "new_card").putCard(card).put("bind", bind)
}

/** Pays the payment [token] with a Google Pay token. */
class SupplyGooglePayRequest(private val token: String, private val googlePayToken: String) : Request("supply_payment_data") {
    override fun params(): JSONObject = JSONObject().put("token", token).put("payment_method", "google_pay").put("google_pay_token", googlePayToken)
}

/** Pays the payment [token] by a fast payment in a bank app. */
class SupplySbpPayRequest(private val token: String) : Request("supply_payment_data") {
    override fun params(): JSONObject = JSONObject().put("token", token).put("payment_method", "sbp_qr")
}

/** Pays the payment [token] by a fast payment that binds a new SBP token for the payer. */
class SupplyNewSbpPayRequest(private val token: String) : Request("supply_payment_data") {
    override fun params(): JSONObject = JSONObject().put("token", token).put("payment_method", "new_sbp_token")
}

/** Asks the state of the purchase [purchaseToken]: a card binding's or a payment's. */
class CheckPaymentRequest(private val purchaseToken: String) : Request("check_payment") {
    override fun params(): JSONObject = JSONObject().put("purchase_token", purchaseToken)
}

/** Pays the payment [token] with a bound card or SBP token ([methodId]). */
class SupplyStoredMethodRequest(private val token: String, private val methodId: String, private val cvn: String?) : Request("supply_payment_data") {
    override fun params(): JSONObject = JSONObject().put("token", token).put("payment_method", methodId).put("cvn", cvn)
}

/** A card API answer that sends the payer to the page [redirectUrl]. */
class RedirectDiehardResponse(status: String, statusCode: String?, statusDesc: String?, val redirectUrl: String?) :
    DiehardResponse(status, statusCode, statusDesc)
