package paymentfacade

import android.content.Context
import com.yandex.payment.sdk.PaymentFactory
import com.yandex.payment.sdk.PaymentKit
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.model.data.AdditionalSettings
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.home.common.utils.StartForResultHelper
import com.yandex.plus.paymentsdk.internal.PaymentKitFactory
import com.yandex.plus.paymentsdk.internal.method.SelectPaymentMethodController
import methods.PaymentMethodsMapper
import paymentmethods.PaymentMethodsController
import paymentmethods.PaymentMethodsFacade
import paymentmethods.PaymentMethodsOptions

/** The host's card choice over the payment SDK: each choice opens PaymentKit's method list for the signed-in payer. */
internal class PaymentMethodsFacadeImpl(
    private val paymentKitFactory: PaymentKitFactory,
    private val paymentMethodsMapper: PaymentMethodsMapper,
    private val startForResultHelper: StartForResultHelper,
) : PaymentMethodsFacade {

    override fun createController(context: Context, currency: String, options: PaymentMethodsOptions): PaymentMethodsController =
        SelectPaymentMethodController(context, startForResultHelper, paymentMethodsMapper, createPaymentKit(context, currency))

    /** A kit for the account signed in now; a signed-out payer gets the backend's authorization error. */
    private fun createPaymentKit(context: Context, currency: String): PaymentKit {
        val account = paymentKitFactory.accountFlow.value as? UserState.Authorized
        val settings = AdditionalSettings.Builder()
            .setPersonalInfoConfig(paymentKitFactory.personalInfoConfig)
            .setCurrency(currency)
            .build()
        return PaymentFactory.Builder()
            .context(context)
            .environment(paymentKitFactory.environmentProvider.environment.toPaymentSdkEnvironment())
            .consoleLoggingMode(if (paymentKitFactory.logsEnabled) ConsoleLoggingMode.ENABLED else ConsoleLoggingMode.DISABLED)
            .build()
            .createPaymentKit(Payer(account?.token, null, account?.userId?.toString(), null, null, null), paymentKitFactory.merchant, settings)
    }
}

/** A payment backend set by payment.backend.url is a server on this machine: the payment SDK uses its local backend. */
internal fun Environment.toPaymentSdkEnvironment() = when {
    System.getProperty("payment.backend.url") != null -> PaymentSdkEnvironment.LOCALTESTING
    this == Environment.TESTING -> PaymentSdkEnvironment.TESTING
    else -> PaymentSdkEnvironment.PRODUCTION
}
