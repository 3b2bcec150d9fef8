package com.yandex.payment.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.GooglePayBinding
import com.yandex.payment.sdk.core.data.GooglePayToken
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.OrderInfo
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentResult
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.data.PaymentToken
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import com.yandex.payment.sdk.model.GooglePayBindingModel
import com.yandex.payment.sdk.model.data.AdditionalSettings
import com.yandex.payment.sdk.ui.PaymentSdkTheme
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import com.yandex.payment.sdk.ui.payment.PaymentActivity
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import paymentmodel.BindingResult

/**
 * The payment SDK's entry point for one payer and merchant: intents of its screens (card binding
 * and unbinding, payment method choice, payment by token, fast payments) and the calls that need
 * no screen. A screen answers through its activity result: RESULT_OK with the "DATA" extra, or
 * the "ERROR" extra (a PaymentKitError) when it failed.
 */
class PaymentKit internal constructor(
    private val context: Context,
    private val environment: PaymentSdkEnvironment,
    private val consoleLoggingMode: ConsoleLoggingMode,
    private val payer: Payer,
    private val merchant: Merchant,
    private val additionalSettings: AdditionalSettings,
    private val theme: PaymentSdkTheme?,
) {
    private val api = InternalPaymentApi(context, environment, payer, merchant)

    /** The payer's payment methods, where one can also be bound or unbound; answers the chosen one. */
    fun createPaymentMethodsListIntent(): Intent = createPreselectIntent(PreselectActivity::class.java)

    /** Lets the payer choose how to pay before a payment exists; answers the PaymentMethod as DATA. */
    fun createPreselectIntent(activityClass: Class<out Activity>): Intent = screen(activityClass)

    /** Binds a new card; answers the BoundCard as DATA. */
    fun createBindCardIntent(activityClass: Class<out Activity>): Intent = screen(activityClass)

    /** Unbinds the card [cardId]; answers the unbound BoundCard as DATA. */
    fun createUnbindCardIntent(cardId: String): Intent =
        screen(BindCardActivity::class.java).putExtra(EXTRA_UNBIND_CARD_ID, cardId)

    /** Pays the order behind [token] with a method the payer picks. */
    fun createTokenPaymentIntent(token: PaymentToken, orderInfo: OrderInfo?): Intent =
        screen(PaymentActivity::class.java)
            .putExtra(EXTRA_PAYMENT_TOKEN, token)
            .putExtra(EXTRA_ORDER_INFO, orderInfo)

    /** Pays the order behind [token] by a fast payment (or [method] when given) in a bank app. */
    fun createSbpPaymentIntent(token: PaymentToken, method: PaymentMethod?): Intent =
        screen(PaymentActivity::class.java)
            .putExtra(EXTRA_PAYMENT_TOKEN, token)
            .putExtra(EXTRA_PAYMENT_METHOD, method ?: PaymentMethod.Sbp)

    /** Binds a fast-payment token through the bank's [redirectUrl] and follows it in a bank app. */
    fun createRedirectIntent(redirectUrl: String): Intent =
        screen(PaymentActivity::class.java).putExtra(EXTRA_SBP_REDIRECT_URL, redirectUrl)

    /** Hands a Google Pay token to the backend for the order [orderId]. Blocks: call it off the main thread. */
    fun bindGooglePayToken(token: GooglePayToken, orderId: String): PaymentResult<GooglePayBinding> =
        when (val result = GooglePayBindingModel(api).bindGooglePayToken(token, orderId)) {
            is BindingResult.Success -> PaymentResult.Success(GooglePayBinding(result.value.paymentMethodId))
            is BindingResult.Failure -> PaymentResult.Failure(result.error)
        }

    /** Forgets what this session showed: the screens start over with a fresh method list. */
    fun clearSession() {
        PaymentSession.selectedMethod = null
    }

    private fun screen(activityClass: Class<out Activity>): Intent =
        Intent(context, activityClass)
            .putExtra(EXTRA_PAYER, payer)
            .putExtra(EXTRA_MERCHANT, merchant)
            .putExtra(EXTRA_ADDITIONAL_SETTINGS, additionalSettings)
            .putExtra(EXTRA_ENVIRONMENT, environment as android.os.Parcelable)
            .putExtra(EXTRA_CONSOLE_LOGGING_MODE, consoleLoggingMode as android.os.Parcelable)
            .putExtra(EXTRA_THEME_RES, theme?.resolve(context)?.themeRes ?: 0)

    internal companion object {
        const val EXTRA_PAYER = "com.yandex.payment.sdk.ui.network.extra.PAYER_DATA"
        const val EXTRA_MERCHANT = "com.yandex.payment.sdk.ui.network.extra.MERCHANT_DATA"
        const val EXTRA_ADDITIONAL_SETTINGS = "com.yandex.payment.sdk.ui.extra.ADDITIONAL_SETTINGS"
        const val EXTRA_ENVIRONMENT = "com.yandex.payment.sdk.ui.network.extra.ENVIRONMENT"
        const val EXTRA_CONSOLE_LOGGING_MODE = "com.yandex.payment.sdk.ui.extra.CONSOLE_LOGGING_MODE"
        const val EXTRA_PAYMENT_TOKEN = "com.yandex.payment.sdk.ui.network.extra.PAYMENT_TOKEN"
        const val EXTRA_ORDER_INFO = "com.yandex.payment.sdk.ui.network.extra.ORDER_INFO"
        const val EXTRA_PAYMENT_METHOD = "com.yandex.payment.sdk.ui.network.extra.PAYMENT_METHOD"
        const val EXTRA_SBP_REDIRECT_URL = "com.yandex.payment.sdk.ui.network.extra.SBP_REDIRECT_URL"
        const val EXTRA_UNBIND_CARD_ID = "com.yandex.payment.sdk.ui.network.extra.UNBIND_CARD_ID"
        const val EXTRA_THEME_RES = "com.yandex.payment.sdk.ui.extra.THEME_RES"
    }
}

/** What a payment session remembers between screens. */
internal object PaymentSession {
    var selectedMethod: PaymentMethod? = null
}

/**
 * Makes PaymentKits for one app context, backend environment and logging mode.
 */
class PaymentFactory private constructor(
    private val context: Context,
    private val environment: PaymentSdkEnvironment,
    private val consoleLoggingMode: ConsoleLoggingMode,
) {
    fun createPaymentKit(
        payer: Payer,
        merchant: Merchant,
        additionalSettings: AdditionalSettings = AdditionalSettings(),
        theme: PaymentSdkTheme? = null,
    ): PaymentKit = PaymentKit(context, environment, consoleLoggingMode, payer, merchant, additionalSettings, theme)

    class Builder {
        private var context: Context? = null
        private var environment = PaymentSdkEnvironment.PRODUCTION
        private var consoleLoggingMode = ConsoleLoggingMode.AUTOMATIC

        fun context(context: Context) = apply { this.context = context.applicationContext }
        fun environment(environment: PaymentSdkEnvironment) = apply { this.environment = environment }
        fun consoleLoggingMode(mode: ConsoleLoggingMode) = apply { consoleLoggingMode = mode }
        fun build() = PaymentFactory(checkNotNull(context) { "context is not set" }, environment, consoleLoggingMode)
    }
}
