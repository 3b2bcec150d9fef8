/*
 * Koin definition function that builds PlusPayUICommon from the user state provider, config
 * provider and PlusPay instance in the scope, each resolved by its constructor parameter's type.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.common.PlusPayUICommon
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_6 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return PlusPayUICommon(
            userStateProvider = scope.get(),
            configProvider = scope.get(),
            plusPay = scope.get()
        )
    }
}
