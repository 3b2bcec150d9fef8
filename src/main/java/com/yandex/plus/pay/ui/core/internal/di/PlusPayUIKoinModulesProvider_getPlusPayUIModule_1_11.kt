/*
 * Koin definition function that assembles a PaymentFlowController, resolving its constructor
 * dependencies from the same scope by each parameter's declared type.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.internal.PlusPayInternal
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import paymentflow.PaymentFlowController

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_11 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Each argument except experimentsProvider is looked up by type, and Koin throws at
        // creation if any type has no definition reachable from this scope; experimentsProvider is
        // read from the PlusPayInternal instance instead.
        return PaymentFlowController(
            appContext = scope.get(),
            serviceInfoProvider = scope.get(),
            plusPurchaseState = scope.get(),
            logger = scope.get(),
            dispatchers = scope.get(),
            payUserService = scope.get(),
            urlLauncher = scope.get(),
            payToolbarRouter = scope.get(),
            plusPayConfig = scope.get(),
            internalApi = scope.get(),
            plusPay = scope.get(),
            uiSdkInfoProvider = scope.get(),
            experimentsProvider = scope.get<PlusPayInternal>().experimentsProvider,
            paymentsInternalApi = scope.get()
        )
    }
}
