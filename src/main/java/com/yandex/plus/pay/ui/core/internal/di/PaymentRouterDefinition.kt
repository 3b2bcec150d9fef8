package com.yandex.plus.pay.ui.core.internal.di

import payanalytics.PaymentRouter
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Ignores parameters; the router gets evgenAnalytics by type from the scope.
 * PaymentRouter takes only PayUIEvgenAnalytics, and the ParametersHolder argument is unused.
 */
internal object PaymentRouterDefinition : Function2<Scope, ParametersHolder, PaymentRouter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentRouter = PaymentRouter(
        analytics = scope.get()
    )
}
