/*
 * Koin factory function that returns a new DefaultFlowContext on each call and reads nothing from
 * the scope or parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import flowcontext.DefaultFlowContext

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

internal object FlowContextDefinition : Function2<Scope, ParametersHolder, DefaultFlowContext> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DefaultFlowContext {
        return DefaultFlowContext()
    }
}
