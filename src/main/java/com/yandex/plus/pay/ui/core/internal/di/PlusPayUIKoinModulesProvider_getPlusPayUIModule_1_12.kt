/*
 * Koin definition function that builds PlusPayUIImpl and hands one resolved DispatchersProvider
 * both to its constructor and to its trace factory.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.PlusPayUIImpl
import com.yandex.plus.core.dispatchers.DispatchersProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.core.paytrace.PaymentTrace

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_12 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Resolved once, so the initialTrace lambda and the dispatchersProvider argument are
        // guaranteed to use the same instance.
        val dispatchersProvider = scope.get<DispatchersProvider>()
        // internalApi uses getOrNull, so construction still succeeds with null when no definition
        // exists; initialTrace is a lambda, so each invocation calls PaymentTrace.newTrace on the
        // provider's dispatcher.
        return PlusPayUIImpl(
            plusPay = scope.get(),
            internalApi = scope.getOrNull(),
            logger = scope.get(),
            paymentMethodsFacade = scope.get(),
            paymentActivityResultManager = scope.get(),
            userStateProvider = scope.get(),
            payUiUserService = scope.get(),
            paymentsInternalApi = scope.get(),
            initialTrace = {
                PaymentTrace.newTrace(dispatchersProvider.dispatcher)
            },
            dispatchersProvider = dispatchersProvider
        )
    }
}
