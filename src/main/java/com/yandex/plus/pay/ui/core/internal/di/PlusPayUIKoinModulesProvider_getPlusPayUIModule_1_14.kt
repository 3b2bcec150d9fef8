/*
 * Koin definition function that wraps the analytics dependency resolved from the scope in an
 * AnalyticsFacade, typed by the constructor parameter.
 */
package com.yandex.plus.pay.ui.core.internal.di

import facade.AnalyticsFacade
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_14 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return AnalyticsFacade(
            analytics = scope.get()
        )
    }
}
