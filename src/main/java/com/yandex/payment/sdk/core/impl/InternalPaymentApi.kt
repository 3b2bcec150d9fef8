package com.yandex.payment.sdk.core.impl

import android.content.Context
import android.util.Log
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
import com.yandex.payment.sdk.core.utils.MobileBackendAuthorizationServiceImpl
import com.yandex.payment.sdk.core.utils.blockingResult
import com.yandex.xplat.common.Cancellable
import com.yandex.xplat.common.FailureResponse
import com.yandex.xplat.common.JsonSerializer
import com.yandex.xplat.common.NetworkResponse
import com.yandex.xplat.common.PollingInterval
import com.yandex.xplat.common.PollingOptions
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.RequestEncoding
import com.yandex.xplat.common.TopupNoticeViewBinding
import com.yandex.xplat.common.Uri
import com.yandex.xplat.common.poll
import com.yandex.xplat.common.resolve
import com.yandex.xplat.payment.sdk.CheckPaymentResponse
import com.yandex.xplat.payment.sdk.ClientPlatform
import com.yandex.xplat.payment.sdk.MobileBackendApi
import com.yandex.xplat.payment.sdk.RawPaymentMethod
import com.yandex.xplat.payment.sdk.NewCard
import com.yandex.xplat.payment.sdk.PaymentRequestSynchronizer
import com.yandex.xplat.payment.sdk.ThreeDsPollingHandler
import diehard.BindGooglePayTokenRequest
import diehard.CheckPaymentRequest
import diehard.DiehardBackendApi
import diehard.SupplyNewCardRequest
import diehard.SupplyNewSbpPayRequest
import diehard.SupplySbpPayRequest
import diehard.SupplyStoredMethodRequest
import holders.ValueHolder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import payment.BoundCardInfo
import payment.ChallengeInfo
import paymentapi.BindCardContract
import payment.TaskExecutor
import payment.ThreeDsCallback
import paymentcore.BindSbpTokenRequest
import paymentcore.CardDataCipher
import paymentcore.InitializePaymentRequest
import paymentcore.RawPaymentMethodsRequest
import paymentcore.PollingConfig
import paymentcore.PurchaseIdListener
import paymentsdk.AnalyticsReporter
import paymentsdk.BindingService
import paymentsdk.GooglePayBindingResponse
import paymentmodel.PaymentOutcome
import result.Result2
import results.BlockingResult

/**
 * The SDK's calls to the payment backend: the mobile backend (payment methods, payments, bindings
 * verification) and the card API (card data, binding and unbinding). Calls block, so they run off the main thread.
 * Cards are bound through xplat's binding service, whose mobile backend requests this sends as its network.
 */
class InternalPaymentApi(
    context: Context,
    environment: PaymentSdkEnvironment,
    private val payer: Payer,
    private val merchant: Merchant,
) : TaskExecutor, BindingService, BindCardContract, Cancellable {
    private val config = LibraryBuildConfig(environment)
    private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()
    private val diehard = DiehardBackendApi(DiehardBackendApi.Client(::cardApi))
    private val backend = MobileBackendApi.create(
        this, TopupNoticeViewBinding(), merchant.serviceToken.orEmpty(),
        MobileBackendAuthorizationServiceImpl(context, payer, false, environment != PaymentSdkEnvironment.PRODUCTION, logReporter),
        ClientPlatform.android, false, context.packageName, null, emptyList(),
    )
    private val bindings = com.yandex.xplat.payment.sdk.BindingService(
        payer,
        ValueHolder(merchant.serviceToken),
        JsonSerializer(),
        CardDataCipher { context.resources.openRawResource(config.bindingsKeyResId).reader().use { it.readText() } },
        backend,
        diehard,
        null,
        MAX_BINDING_ATTEMPTS,
        false,
        logReporter,
        PurchaseIdListener { Log.d("PaymentSdk", "binding verified by purchase $it") },
        PollingConfig(POLL_INTERVAL_MILLIS, POLL_TIMEOUT_MILLIS),
    )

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
        backend.rawPaymentMethods(RawPaymentMethodsRequest()).await().paymentMethods.mapNotNull(::toPaymentMethod)

    fun initPayment(token: String): PaymentDetails = backend.initializePayment(InitializePaymentRequest(token)).await()
        .let { PaymentDetails(token, it.total, it.currency, it.paymentMethods.mapNotNull(::toPaymentMethod)) }

    /**
     * Binds the card: its data goes to the card API, the backend verifies it, and the verification
     * is polled; while it waits for a 3-D Secure page, the page goes to [callback].
     */
    override fun bind(card: NewCard, callback: ThreeDsCallback): Promise<BoundCardInfo> =
        bindings.bind(card).flatThen { bindings.verify(it.cardId, callback) }.then {
            val number = card.cardNumber
            BoundCardInfo(it.cardId, number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4))
        }

    /** A card binding started by a screen waits here for the card that [provideNewCard] supplies. */
    private var pendingBinding: Result2<BindingResult, PaymentKitError>? = null

    override fun cardBinding() = BindCardContract.CardBinding { pendingBinding = it }

    override fun provideNewCard(card: NewCard) {
        val completion = pendingBinding ?: return
        pendingBinding = null
        BindingModel(this).bind(card, completion)
    }

    override fun unbind(cardId: String): Promise<Unit> = bindings.unbind(cardId)

    /** A new card's payment waits here for the card that [submitNewCard] supplies. */
    private var pendingNewCard: Promise<NewCard>? = null

    /**
     * The payment of [token]: its method (a new card once submitted, kept for the payer when [saveNewCard]) goes to
     * the card API and the payment is polled; while the bank asks for its 3-D Secure page, showing it is a step.
     */
    fun payment(token: String, saveNewCard: Boolean = false) = BindCardContract.Payment { method, cvn, callback ->
        val pages = object : ThreeDsCallback {
            override fun handleChallenge(challengeInfo: ChallengeInfo) = Unit
            override fun show3ds(uri: Uri) = callback.onSuccess(PaymentOutcome.Show3ds(uri.asString()))
            override fun hide3ds() = callback.onSuccess(PaymentOutcome.Hidden)
        }
        val polling = object : ThreeDsPollingHandler(pages, logReporter) {
            fun handle(response: CheckPaymentResponse) = step(response.status, response.redirect3dsUrl, response.statusCode)
        }
        val supplied = if (method == PaymentMethod.NewCard) {
            Promise<NewCard>().also { pendingNewCard = it }.flatThen { Promise.run { supplyNewCard(token, it, saveNewCard) } }
        } else {
            Promise.run { supplyPayment(token, methodId(method), cvn) }
        }
        supplied.flatThen {
            poll({ diehard.checkPayment(CheckPaymentRequest(token)) }, polling::handle, PollingOptions(null, PollingInterval(POLL_INTERVAL_MILLIS), POLL_TIMEOUT_MILLIS, null))
        }.subscribe({ callback.onSuccess(PaymentOutcome.Paid) }) {
            polling.stop()
            callback.onError(PaymentKitError.from(it))
        }
    }

    /** Hands [card] to the new card's payment that waits for it. */
    fun submitNewCard(card: NewCard) {
        pendingNewCard?.resolve(card)
        pendingNewCard = null
    }

    /** Pays the payment [token] with a bound SBP token, following the bank's steps. */
    fun synchronizer(token: String) =
        PaymentRequestSynchronizer(diehard, token, PollingConfig(POLL_INTERVAL_MILLIS, POLL_TIMEOUT_MILLIS), logReporter)

    /** The card API's name of a stored [method], or a fast payment's; the other methods are not paid here. */
    fun methodId(method: PaymentMethod): String = when (method) {
        is PaymentMethod.Card -> method.id.value
        is PaymentMethod.SbpToken -> method.id
        is PaymentMethod.YandexBank -> method.id
        PaymentMethod.Sbp -> "sbp_qr"
        PaymentMethod.NewSbpToken -> "new_sbp_token"
        PaymentMethod.GooglePay, PaymentMethod.TinkoffCredit, PaymentMethod.NewCard -> throw PaymentKitError(
            PaymentKitError.Kind.internal_sdk, PaymentKitError.Trigger.internal_sdk, null, null, "payment method is not available"
        )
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

    fun checkPayment(token: String): Status = diehard.checkPayment(CheckPaymentRequest(token)).await()
        .let { Status(it.status, it.redirect3dsUrl, it.processingPaymentFormUrl, null, null) }

    override fun bindGooglePayToken(token: String, orderTag: String): Promise<GooglePayBindingResponse> = Promise.run {
        diehard.bindGooglePayToken(BindGooglePayTokenRequest(token, orderTag)).await()
            .let { GooglePayBindingResponse(it.paymentMethod, it.trustPaymentId) }
    }

    /** Binds an SBP token through the bank's redirect; answers the purchase to poll. */
    fun bindSbpToken(redirectUrl: String): Status = backend.bindSbpToken(BindSbpTokenRequest(redirectUrl)).await()
        .let { Status(it.status, null, it.paymentUrl, null, it.purchaseToken) }

    /** Sends a mobile backend request of the binding service as it is, headers included. */
    override fun execute(request: FailureResponse): Promise<NetworkResponse> = Promise.run {
        val url = (config.baseUrl + request.path()).toHttpUrl().newBuilder()
            .apply { request.query().values.forEach { (k, v) -> addQueryParameter(k, v?.toString()) } }.build()
        val form = request.form().values.takeIf { request.method() != "GET" }?.let { values ->
            if (request.encoding() == RequestEncoding.json) JSONObject(values as Map<*, *>).toString().toRequestBody(JSON)
            else okhttp3.FormBody.Builder().apply { values.forEach { (k, v) -> if (v != null) add(k, v.toString()) } }.build()
        }
        val builder = Request.Builder().url(url).method(request.method(), form)
        request.headers().values.forEach { (k, v) -> if (v != null) builder.header(k, v.toString()) }
        try {
            client.newCall(builder.build()).execute().use { NetworkResponse(it.code, it.body?.string().orEmpty().ifEmpty { "{}" }) }
        } catch (e: IOException) {
            throw PaymentKitError(PaymentKitError.Kind.network, PaymentKitError.Trigger.mobile_backend, null, null, e.message ?: "network error")
        }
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

    private fun toPaymentMethod(method: RawPaymentMethod): PaymentMethod? = when (method.paymentMethod) {
        "card" -> PaymentMethod.Card(
            CardId(method.id),
            CardPaymentSystem.values().firstOrNull { it.name.equals(method.system, true) } ?: CardPaymentSystem.Unknown,
            method.account.orEmpty(),
            BankName.values().firstOrNull { it.name == method.bank } ?: BankName.UnknownBank,
            null,
        )
        "sbp_token" -> PaymentMethod.SbpToken(method.id)
        "yandex_account" -> PaymentMethod.YandexBank(method.id)
        else -> null
    }

    companion object {
        /** The SDK's analytics events go to the log. */
        val logReporter = AnalyticsReporter { Log.d("PaymentSdk", it.toString()) }
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private const val MAX_BINDING_ATTEMPTS = 3
        private const val POLL_INTERVAL_MILLIS = 300L
        private const val POLL_TIMEOUT_MILLIS = 120_000L
    }
}
