package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import contextual.ContextHolder
import nu0.a_2
import org.koin.core.scope.Scope

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeLambda6ScopedOf2 : Function2<Scope,
        a_2, ContextHolder> {
    /**
     * Wraps the Context resolved from this scope. The params are unused.
     */
    override fun invoke(scope: Scope, params: a_2) = ContextHolder(
        scope.b(Context::class, null, null) as Context,
    )
}
