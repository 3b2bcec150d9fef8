package com.yandex.plus.pay.ui.core.internal.di

import evgen.TarifficatorEvgenAnalytics
import nu0.a_2
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeSingleOf1 : Function2<Scope,
        a_2, TarifficatorEvgenAnalytics> {
    /**
     * Resolves PayUIEvgenAnalytics from the scope on each invocation. The params are unused.
     */
    override fun invoke(scope: Scope, params: a_2) = TarifficatorEvgenAnalytics(
        scope.b(PayUIEvgenAnalytics::class, null, null) as PayUIEvgenAnalytics,
    )
}
