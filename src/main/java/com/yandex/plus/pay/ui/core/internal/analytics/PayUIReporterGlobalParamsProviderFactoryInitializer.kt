/*
 * Function object that copies nine values and providers from the reporter into a new
 * PayUIEvgenGlobalParamsProviderFactoryImpl.
 */
package com.yandex.plus.pay.ui.core.internal.analytics

import com.yandex.plus.pay.ui.core.internal.analytics.evgen.PayUIEvgenGlobalParamsProviderFactoryImpl

internal class PayUIReporterGlobalParamsProviderFactoryInitializer(
    private val reporter: PayUIReporter
) : () -> PayUIEvgenGlobalParamsProviderFactoryImpl {

    override fun invoke(): PayUIEvgenGlobalParamsProviderFactoryImpl {
        // Arguments are positional, so their order must match the constructor: client id, app
        // version, SDK version and service name, then the five providers and flows.
        return PayUIEvgenGlobalParamsProviderFactoryImpl(
            reporter.clientId,
            reporter.appVersion,
            reporter.sdkVersion,
            reporter.serviceName,
            reporter.logSessionIdProvider,
            reporter.experimentsProvider,
            reporter.accountStateFlow,
            reporter.subscriptionStatusProvider,
            reporter.localeProvider
        )
    }
}
