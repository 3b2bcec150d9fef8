package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import d61.a_2
import org.koin.core.scope.Scope
import rv0.ActivityBinder

internal object TarifficatorCheckoutScopedDefinition6 : Function2<Scope, a_2, ActivityBinder> {
    /**
     * Binds to whichever Context the resolving scope provides, and params are ignored.
     */
    override fun invoke(
        it: Scope,
        params: a_2
    ): ActivityBinder = ActivityBinder(context = it.get<Context>())
}
