package com.yandex.plus.pay.ui.core.internal.di

import contextual.ContextHolder
import contextual.ContextualInteractor
import nu0.a_2
import org.koin.core.scope.Scope
import store.StateStore

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeLambda6ScopedOf3 : Function2<Scope,
        a_2, ContextualInteractor> {
    /**
     * Needs both ContextHolder and StateStore to be resolvable from this same scope.
     */
    override fun invoke(scope: Scope, params: a_2) = ContextualInteractor(
        scope.b(ContextHolder::class, null, null) as ContextHolder,
        scope.b(StateStore::class, null, null) as StateStore,
    )
}
