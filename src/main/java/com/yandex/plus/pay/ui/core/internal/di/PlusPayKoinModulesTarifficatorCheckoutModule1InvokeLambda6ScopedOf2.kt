/*
 * Builds a ContextHolder around the value scope.b returns for Context::class. A Context must be
 * resolvable from that scope, or the `as` cast throws.
 */
package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import contextual.ContextHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeLambda6ScopedOf2 : Function2<Scope,
        ParametersHolder, ContextHolder> {
    override fun invoke(scope: Scope, params: ParametersHolder) = ContextHolder(
        scope.b(Context::class, null, null) as Context,
    )
}
