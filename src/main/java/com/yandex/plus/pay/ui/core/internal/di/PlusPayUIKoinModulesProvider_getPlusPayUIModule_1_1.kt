/*
 * Koin definition function that resolves the PlusPayConfig in the scope and provides only its
 * sessionConfig as the instance.
 */
package com.yandex.plus.pay.ui.core.internal.di

import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import uiconfig.PlusPayConfig

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_1 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return scope.get<PlusPayConfig>().sessionConfig
    }
}
