/*
 * Koin factory that resolves PlusPay and returns the result of its state() call, typed only as
 * Any.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.pay.PlusPay

internal object PlusPayStateDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return scope.get<PlusPay>().state()
    }
}
