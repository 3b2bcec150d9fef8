/*
 * Koin factory function that goes from the scope's PlusPayUIDependencies through getPlusPay() to
 * getInternal() and returns that result untyped as Any?, ignoring parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

import plusui.PlusPayUIDependencies

internal object PlusPayInternalDefinition : Function2<Scope, ParametersHolder, Any?> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any? {
        return scope.get<PlusPayUIDependencies>().getPlusPay().getInternal()
    }
}
