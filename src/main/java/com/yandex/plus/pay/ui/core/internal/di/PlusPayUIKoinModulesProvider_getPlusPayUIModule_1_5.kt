/*
 * Koin definition function that provides the value paymentOptionsFlow holds at the moment Koin
 * runs it; later emissions of that flow are not reflected in the injected object.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.analytics.PlusPayAnalytics
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_5 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return scope.get<PlusPayAnalytics>().paymentOptionsFlow.value
    }
}
