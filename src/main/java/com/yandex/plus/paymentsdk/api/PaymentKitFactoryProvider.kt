/*
 * Builds a new PaymentKitFactory on each call from the injected environment, theme and account
 * sources, plus a service token and log flag held in private fields. The theme flow is read from
 * the facades factory at call time.
 */
package com.yandex.plus.paymentsdk.api

import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.paymentsdk.internal.PaymentKitFactory
import environment.EnvironmentProvider
import kotlinx.coroutines.flow.StateFlow
import theme.ThemeProvider

internal class PaymentKitFactoryProvider(
    private val environmentProvider: EnvironmentProvider,
    private val themeProvider: ThemeProvider,
    private val facadesFactory: PaymentSdkFacadesFactory,
    private val accountFlow: StateFlow<UserState>
) : () -> PaymentKitFactory {

    private val logsEnabled = false
    private val serviceToken: String? = null

    override fun invoke(): PaymentKitFactory {
        // A non-null serviceToken takes priority. Otherwise the token follows the environment read
        // on each invoke, and this when must cover every Environment value to compile.
        val token = serviceToken ?: when (environmentProvider.environment) {
            Environment.TESTING -> "union_mediaservices_YOUR_TESTING_SERVICE_TOKEN"
            Environment.PRODUCTION -> "union_mediaservices_YOUR_PRODUCTION_SERVICE_TOKEN"
        }

        return PaymentKitFactory(
            logsEnabled = logsEnabled,
            serviceToken = token,
            themeProvider = themeProvider,
            environmentProvider = environmentProvider,
            themeFlow = facadesFactory.themeFlow,
            accountFlow = accountFlow
        )
    }
}
