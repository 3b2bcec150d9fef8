/*
 * Koin definition function for TarifficatorLinkPartnerAccountInteractorImpl, taking its plus pay
 * API and logger from the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorLinkPartnerAccountInteractorImpl
import com.yandex.plus.core.dispatchers.DispatchersProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_15 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val dispatchersProvider = scope.get<DispatchersProvider>()
        // The interactor receives the DispatchersProvider's shared coroutine scope, so any
        // coroutines it launches there follow that scope's lifetime rather than the caller's.
        return TarifficatorLinkPartnerAccountInteractorImpl(
            plusPayApi = scope.get(),
            logger = scope.get(),
            coroutineScope = dispatchersProvider.scope
        )
    }
}
