package com.yandex.plus.pay.ui.core.internal.di

import d61.ParametersHolder
import hw0.PaymentAnalyticsReporter
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

/**
 * Each call wraps whatever PayUIEvgenAnalytics the scope resolves in a new reporter.
 */
private val PaymentAnalyticsReporterDefinition: Scope.(ParametersHolder) -> Any = {
    PaymentAnalyticsReporter(analytics = get<PayUIEvgenAnalytics>())
}
