/*
 * Builds payment kit facades for the Trust payment SDK from the current account, environment,
 * currency and chosen theme. create returns a facade holding a block that assembles the payer and
 * settings and asks a PaymentFactory for a kit. The merchant and personal-info config are lazy
 * once per factory instance and shared by every facade it creates. Each create call gets its own
 * lazy PaymentFactory.
 */
package com.yandex.plus.paymentsdk

import account.AccountState
import accountinfo.oauthToken
import accountinfo.uid
import android.content.Context
import com.yandex.payment.sdk.core.data.AppInfo
import com.yandex.payment.sdk.core.data.CardValidationConfig
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.model.data.AdditionalSettings
import com.yandex.plus.core.config.Environment
import kotlinx.coroutines.flow.StateFlow
import com.yandex.payment.sdk.PaymentFactory
import paymentkit.PaymentKitFacade
import com.yandex.plus.paymentsdk.internal.PaymentKitFactory
import trust.TrustPaymentKitFacade
import trust.TrustThemeProvider
import uimode.isInNightMode

open class TrustPaymentKitFactory(
    private val accountStateFlow: StateFlow<AccountState>,
    private val themeProvider: TrustThemeProvider,
    private val consoleLogging: Boolean,
) : PaymentKitFactory {

    // Falls back to the default service token when none is set or it is blank.
    private val merchant = lazy {
        val serviceToken: String? = null
        Merchant(serviceToken?.takeIf { !it.isBlank() } ?: "YOUR_SERVICE_TOKEN")
    }

    /**
     * The config object itself serves as the initializer, so the config is built once per factory
     * on first use.
     */
    private val personalInfoConfig = lazy(TrustPaymentKitFactoryPersonalInfoConfig)

    /**
     * Final, so subclasses cannot change how facades are assembled.
     */
    final override fun create(
        context: Context,
        environment: Environment,
        currency: String?,
        isNightMode: (isDarkTheme: Boolean) -> Boolean,
    ): PaymentKitFacade {

        // Built at most once per create call, and only when the facade block first needs it.
        val paymentFactory = lazy {
            PaymentFactory.Builder()
                .context(context)
                .environment(environment.toTrustPaymentSdkEnvironment())
                .consoleLoggingMode(
                    if (consoleLogging) ConsoleLoggingMode.ENABLED else ConsoleLoggingMode.DISABLED
                )
                .build()
        }
        // Captured when create runs, so a later mode change of the context is not seen by this
        // facade.
        val isContextInNightMode = isInNightMode(context)

        return TrustPaymentKitFacade {
            // Reads the account state current when the block runs, not when create was called.
            val payer = Payer(
                oauthToken(accountStateFlow.value),
                null,
                uid(accountStateFlow.value),
                null,
                null,
                null,
            )
            val settingsBuilder = AdditionalSettings.Builder()
            settingsBuilder.setAppInfo(AppInfo.DEFAULT)
            settingsBuilder.setCardValidationConfig(CardValidationConfig.DEFAULT)
            settingsBuilder.setUseBindingV2(true)
            settingsBuilder.setPersonalInfoConfig(personalInfoConfig.value)
            settingsBuilder.setUseNewCardInputForm(true)
            settingsBuilder.setCurrency(currency)
            val additionalSettings = settingsBuilder.build()
            // The theme comes from passing the captured mode through the caller's isNightMode. For
            // example, a dark context gives isNightMode(true), and that result selects the theme.
            paymentFactory.value.createPaymentKit(
                payer,
                this@TrustPaymentKitFactory.merchant.value,
                additionalSettings,
                themeProvider.getTheme(isNightMode(isContextInNightMode)),
            )
        }
    }

    /**
     * With no else branch, a new Environment value fails compilation until it is mapped here.
     */
    private fun Environment.toTrustPaymentSdkEnvironment(): PaymentSdkEnvironment = when (this) {
        Environment.TESTING -> PaymentSdkEnvironment.TESTING
        Environment.PRODUCTION -> PaymentSdkEnvironment.PRODUCTION
    }
}
