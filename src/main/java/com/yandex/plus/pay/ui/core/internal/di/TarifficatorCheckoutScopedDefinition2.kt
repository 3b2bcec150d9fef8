package com.yandex.plus.pay.ui.core.internal.di

import d61.a_2
import e9.d_2
import org.koin.core.scope.Scope

internal object TarifficatorCheckoutScopedDefinition2 : Function2<Scope, a_2, d_2> {
    /**
     * Built by the static factory alone, reading neither scope nor params.
     */
    override fun invoke(it: Scope, params: a_2): d_2 = d_2.a()
}
