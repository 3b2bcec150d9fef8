/*
 * Koin definition function that provides the registered PlusPayUiFlagsProvider as a
 * PlusPayUIFlagsHolder, throwing ClassCastException if the provider has another implementation
 * type.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.PlusPayUiFlagsProvider
import featureflags.PlusPayUIFlagsHolder
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_13 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return scope.get<PlusPayUiFlagsProvider>() as PlusPayUIFlagsHolder
    }
}
