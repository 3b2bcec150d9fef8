package di

import android.content.Context
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import com.yandex.payment.sdk.core.utils.LibraryBuildConfig
import com.yandex.payment.sdk.model.GooglePayBindingModel
import com.yandex.payment.sdk.model.data.AdditionalSettings
import googlepay.GooglePayActivityProvider
import paymentsdk.AnalyticsReporter

/**
 * What one payment SDK screen (BaseActivity) is built from, its intent's payer, merchant, settings and environment,
 * and what they make: the backend client, its config, analytics, the Google Pay service and the payment token in use.
 */
class BaseComponent internal constructor(
    private val payer: Payer,
    private val merchant: Merchant,
    private val additionalSettings: AdditionalSettings,
    private val paymentApi: InternalPaymentApi,
    private val config: LibraryBuildConfig,
) {
    private val googlePayService = GooglePayBindingModel(paymentApi)
    private val paymentTokenHolder = PaymentTokenHolder()

    fun payer(): Payer = payer
    fun merchant(): Merchant = merchant
    fun additionalSettings(): AdditionalSettings = additionalSettings
    fun config(): LibraryBuildConfig = config
    fun paymentApi(): InternalPaymentApi = paymentApi
    internal fun googlePayService(): GooglePayBindingModel = googlePayService
    fun eventReporter(): AnalyticsReporter = InternalPaymentApi.logReporter
    fun paymentTokenHolder(): PaymentTokenHolder = paymentTokenHolder

    /** The token of the payment that the screen was opened for. */
    class PaymentTokenHolder {
        @Volatile
        private var token: String? = null

        fun setToken(token: String) {
            this.token = token
        }

        fun getToken(): String? = token
    }
}

object BaseComponentFactory {
    @Suppress("UNUSED_PARAMETER")
    fun create(
        context: Context,
        payer: Payer,
        merchant: Merchant,
        additionalSettings: AdditionalSettings,
        environment: PaymentSdkEnvironment,
        loggerKey: String,
        consoleLoggingMode: ConsoleLoggingMode,
        googlePayActivityProvider: GooglePayActivityProvider,
    ): BaseComponent = BaseComponent(
        payer,
        merchant,
        additionalSettings,
        InternalPaymentApi(context, environment, payer, merchant),
        LibraryBuildConfig(environment),
    )
}
