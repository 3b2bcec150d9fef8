/*
 * Koin definition function that provides the clientAnalytics of the resolved PlusPayAnalytics, so
 * consumers can inject it without depending on the whole analytics object.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.analytics.PlusPayAnalytics
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_3 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return scope.get<PlusPayAnalytics>().clientAnalytics
    }
}
