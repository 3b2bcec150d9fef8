/*
 * Builds a new ActivityBinder around the Context bound in the scope. A missing Context binding
 * makes the lookup throw.
 */
package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import rv0.ActivityBinder

internal object TarifficatorCheckoutScopedDefinition6 : Function2<Scope, ParametersHolder, ActivityBinder> {
    override fun invoke(
        it: Scope,
        params: ParametersHolder
    ): ActivityBinder = ActivityBinder(context = it.get<Context>())
}
