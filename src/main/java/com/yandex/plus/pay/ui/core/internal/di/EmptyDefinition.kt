/*
 * Koin factory that ignores its scope and parameters and returns a new EmptyDependency on each
 * call.
 */
package com.yandex.plus.pay.ui.core.internal.di

import common.EmptyDependency
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyDefinition : Function2<Scope, ParametersHolder, EmptyDependency> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EmptyDependency {
        return EmptyDependency()
    }
}
