package com.yandex.payment.sdk.core.impl

import binding.BindingResult
import com.yandex.payment.sdk.core.data.BankName
import com.yandex.payment.sdk.core.data.CardId
import com.yandex.payment.sdk.core.data.CardPaymentSystem
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.impl.bind.BindingModel
import com.yandex.payment.sdk.core.utils.LibraryBuildConfig
import com.yandex.payment.sdk.core.utils.blockingResult
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.Uri
import com.yandex.xplat.payment.sdk.NewCard
import diehard.BindGooglePayTokenRequest
import diehard.BindNewCardRequest
import diehard.CheckPaymentRequest
import diehard.DiehardBackendApi
import diehard.SupplyNewCardRequest
import diehard.SupplyNewSbpPayRequest
import diehard.SupplySbpPayRequest
import diehard.SupplyStoredMethodRequest
import diehard.UnbindCardRequest
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import payment.BoundCardInfo
import paymentapi.BindCardContract
import payment.TaskExecutor
import payment.ThreeDsCallback
import paymentsdk.BindingService
import paymentsdk.GooglePayBindingResponse
import result.Result2
import results.BlockingResult

/**
 * The SDK's calls to the payment backend: the mobile backend (payment methods, payments, bindings
 * verification) and the card API (card data, binding and unbinding). Calls block, so they run off the main thread.
 */
class InternalPaymentApi(
    environment: PaymentSdkEnvironment,
    private val payer: Payer,
    private val merchant: Merchant,
) : TaskExecutor, BindingService, BindCardContract {
    private val config = LibraryBuildConfig(environment)
    private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()
    private val diehard = DiehardBackendApi(DiehardBackendApi.Client(::cardApi))

    /** A payment as the backend answers it: amount, currency and the payer's methods. */
    data class PaymentDetails(val token: String, val amount: String, val currency: String, val methods: List<PaymentMethod>)

    /** The state of a payment or binding: its status and, while it waits, where to go next. */
    data class Status(
        val status: String,
        val redirect3dsUrl: String?,
        val paymentUrl: String?,
        val cardId: String?,
        val purchaseToken: String?,
    ) {
        val isFinal: Boolean get() = status == "success" || status == "error"
    }

    fun paymentMethods(): List<PaymentMethod> =
        parseMethods(mobile("GET", "payment_methods", null).optJSONArray("payment_methods"))

    fun initPayment(token: String): PaymentDetails {
        val json = mobile("POST", "init_payment", JSONObject().put("token", token))
        return PaymentDetails(token, json.getString("total"), json.getString("currency"), parseMethods(json.optJSONArray("payment_methods")))
    }

    /**
     * Binds the card: its data goes to the card API, the backend verifies it, and the verification
     * is polled; while it waits for a 3-D Secure page, the page goes to [callback].
     */
    override fun bind(card: NewCard, callback: ThreeDsCallback): Promise<BoundCardInfo> = Promise.run {
        val purchaseId = bindCard(card)
        val deadline = System.currentTimeMillis() + POLL_TIMEOUT_MILLIS
        var shown: String? = null
        var status = checkBinding(purchaseId)
        while (!status.isFinal && System.currentTimeMillis() < deadline) {
            val page = status.redirect3dsUrl
            if (page != null && page != shown) callback.show3ds(Uri(page))
            shown = page ?: shown
            Thread.sleep(POLL_INTERVAL_MILLIS)
            status = checkBinding(purchaseId)
        }
        if (shown != null) callback.hide3ds()
        val cardId = status.cardId
        if (status.status != "success" || cardId == null) {
            throw PaymentKitError(PaymentKitError.Kind.fail_3ds, PaymentKitError.Trigger.mobile_backend, null, status.status, "card was not bound")
        }
        val number = card.cardNumber
        BoundCardInfo(cardId, number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4))
    }

    /** A card binding started by a screen waits here for the card that [provideNewCard] supplies. */
    private var pendingBinding: Result2<BindingResult, PaymentKitError>? = null

    override fun cardBinding() = BindCardContract.CardBinding { pendingBinding = it }

    override fun provideNewCard(card: NewCard) {
        val completion = pendingBinding ?: return
        pendingBinding = null
        BindingModel(this).bind(card, completion)
    }

    override fun unbind(cardId: String): Promise<Unit> = Promise.run { unbindCard(cardId) }

    /** Sends the card data to the card API and starts the verification of the card it answers; answers the purchase to poll. */
    private fun bindCard(card: NewCard): String {
        val binding = diehard.bindNewCard(BindNewCardRequest(card)).await()
        return mobile("POST", "verify_binding", JSONObject().put("binding_id", binding.paymentMethod))
            .getString("purchase_id")
    }

    private fun checkBinding(purchaseId: String): Status =
        diehard.checkBindingPayment(CheckPaymentRequest(purchaseId)).await()
            .let { Status(it.status, it.redirect3dsUrl, null, it.paymentMethodFull, null) }

    private fun unbindCard(cardId: String) {
        diehard.unbindCard(UnbindCardRequest(cardId)).await()
    }

    /** Pays the payment [token] with a bound card, a fast payment ("sbp_qr") or a new SBP token. */
    fun supplyPayment(token: String, methodId: String, cvn: String?) {
        when (methodId) {
            "sbp_qr" -> diehard.supplySbpPay(SupplySbpPayRequest(token)).await()
            "new_sbp_token" -> diehard.supplyNewSbpPay(SupplyNewSbpPayRequest(token)).await()
            else -> diehard.supplyStoredMethod(SupplyStoredMethodRequest(token, methodId, cvn)).await()
        }
    }

    /** Pays the payment [token] with a new [card], which is bound to the payer too when [save]. */
    fun supplyNewCard(token: String, card: NewCard, save: Boolean) {
        diehard.supplyNewCard(SupplyNewCardRequest(token, card, save)).await()
    }

    fun checkPayment(token: String): Status = parseStatus(cardApi("check_payment", JSONObject().put("token", token)))

    override fun bindGooglePayToken(token: String, orderTag: String): Promise<GooglePayBindingResponse> = Promise.run {
        diehard.bindGooglePayToken(BindGooglePayTokenRequest(token, orderTag)).await()
            .let { GooglePayBindingResponse(it.paymentMethod, it.trustPaymentId) }
    }

    /** Binds an SBP token through the bank's redirect; answers the purchase to poll. */
    fun bindSbpToken(redirectUrl: String): Status =
        parseStatus(mobile("POST", "bind_sbp_token", JSONObject().put("redirect_url", redirectUrl)))

    private fun mobile(method: String, path: String, body: JSONObject?): JSONObject {
        val builder = Request.Builder().url(config.baseUrl + path)
            .method(method, body?.toString()?.toRequestBody(JSON))
        return request(authorize(builder), PaymentKitError.Trigger.mobile_backend)
    }

    private fun cardApi(path: String, body: JSONObject): JSONObject {
        val builder = Request.Builder().url(config.diehardBackendURLProvider().toString() + path)
            .post(body.put("service_token", merchant.serviceToken).toString().toRequestBody(JSON))
        return request(authorize(builder), PaymentKitError.Trigger.diehard)
    }

    private fun <T> Promise<T>.await(): T = when (val result = blockingResult(POLL_TIMEOUT_MILLIS)) {
        is BlockingResult.Success -> result.value
        is BlockingResult.Error -> throw result.error
    }

    private fun authorize(builder: Request.Builder): Request.Builder {
        merchant.serviceToken?.let { builder.header("X-Service-Token", it) }
        payer.oauthToken?.let { builder.header("Authorization", "OAuth $it") }
        payer.uid?.let { builder.header("X-Uid", it) }
        return builder
    }

    private fun request(builder: Request.Builder, trigger: PaymentKitError.Trigger): JSONObject {
        val response = try {
            client.newCall(builder.build()).execute()
        } catch (e: IOException) {
            throw PaymentKitError(PaymentKitError.Kind.network, trigger, null, null, e.message ?: "network error")
        }
        val json = response.use { JSONObject(it.body?.string().orEmpty().ifEmpty { "{}" }) }
        if (response.code == 401) {
            throw PaymentKitError(PaymentKitError.Kind.authorization, trigger, "401", json.optString("status"), json.optString("status_desc"))
        }
        if (!response.isSuccessful || json.optString("status") == "error") {
            val kind = PaymentKitError.Kind.values().firstOrNull { it.name == json.optString("status_code") } ?: PaymentKitError.Kind.unknown
            throw PaymentKitError(kind, trigger, json.optString("status_code").ifEmpty { response.code.toString() }, "error", json.optString("status_desc"))
        }
        return json
    }

    private fun parseStatus(json: JSONObject) = Status(
        json.getString("status"),
        json.optString("redirect_3ds_url").ifEmpty { null },
        json.optString("payment_url").ifEmpty { null },
        json.optString("payment_method").ifEmpty { null },
        json.optString("purchase_token").ifEmpty { null },
    )

    private fun parseMethods(array: JSONArray?): List<PaymentMethod> {
        if (array == null) return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it) }.mapNotNull {
            when (it.getString("payment_method")) {
                "card" -> PaymentMethod.Card(
                    CardId(it.getString("id")),
                    CardPaymentSystem.values().firstOrNull { s -> s.name.equals(it.optString("system"), true) } ?: CardPaymentSystem.Unknown,
                    it.getString("account"),
                    BankName.values().firstOrNull { b -> b.name == it.optString("bank") } ?: BankName.UnknownBank,
                    null,
                )
                "sbp_token" -> PaymentMethod.SbpToken(it.getString("id"))
                "yandex_account" -> PaymentMethod.YandexBank(it.getString("id"))
                else -> null
            }
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
        const val POLL_INTERVAL_MILLIS = 300L
        const val POLL_TIMEOUT_MILLIS = 120_000L
    }
}
