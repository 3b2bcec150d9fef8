package com.yandex.plus.pay.ui.core.internal.di

import d61.a_2
import e9.d_2
import org.koin.core.scope.Scope

internal object TarifficatorCheckoutScopedDefinition3 : Function2<Scope, a_2, PlusPayConfigState> {
    override fun invoke(it: Scope, params: a_2): PlusPayConfigState {
        // Taken from whichever d_2 this scope resolves, not created separately.
        return it.get<d_2>().a.a
    }
}
