/*
 * Koin definition function that provides the dispatcher of the registered DispatchersProvider, so
 * consumers can inject it directly rather than the whole provider.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.dispatchers.DispatchersProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_16 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return scope.get<DispatchersProvider>().dispatcher
    }
}
