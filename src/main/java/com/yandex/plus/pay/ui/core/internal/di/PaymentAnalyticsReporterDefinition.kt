package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import payanalytics.PaymentAnalyticsReporter

/**
 * Parameters are ignored; evgenAnalytics is resolved by type from the calling scope.
 * Each call wraps whatever PayUIEvgenAnalytics the scope resolves in a new reporter.
 */
internal object PaymentAnalyticsReporterDefinition : Function2<Scope, ParametersHolder, PaymentAnalyticsReporter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentAnalyticsReporter = PaymentAnalyticsReporter(
        analytics = scope.get()
    )
}
