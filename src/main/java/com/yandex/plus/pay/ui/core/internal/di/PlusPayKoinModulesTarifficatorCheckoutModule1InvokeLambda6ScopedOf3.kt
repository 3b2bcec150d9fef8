/*
 * Builds a ContextualInteractor from a ContextHolder and a StateStore fetched with scope.b. Both
 * must be resolvable from the same scope before this runs, since a failed lookup or mismatched
 * type makes the cast throw.
 */
package com.yandex.plus.pay.ui.core.internal.di

import contextual.ContextHolder
import contextual.ContextualInteractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import store.StateStore

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeLambda6ScopedOf3 : Function2<Scope,
        ParametersHolder, ContextualInteractor> {
    override fun invoke(scope: Scope, params: ParametersHolder) = ContextualInteractor(
        scope.b(ContextHolder::class, null, null) as ContextHolder,
        scope.b(StateStore::class, null, null) as StateStore,
    )
}
