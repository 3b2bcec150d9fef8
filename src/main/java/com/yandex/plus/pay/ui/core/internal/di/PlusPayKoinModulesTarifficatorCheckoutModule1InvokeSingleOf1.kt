/*
 * Wraps the PayUIEvgenAnalytics fetched from the scope in a new TarifficatorEvgenAnalytics. That
 * type is registered with Factory kind in the SDK module, so each call may receive a fresh one.
 */
package com.yandex.plus.pay.ui.core.internal.di

import evgen.TarifficatorEvgenAnalytics
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeSingleOf1 : Function2<Scope,
        ParametersHolder, TarifficatorEvgenAnalytics> {
    override fun invoke(scope: Scope, params: ParametersHolder) = TarifficatorEvgenAnalytics(
        scope.b(PayUIEvgenAnalytics::class, null, null) as PayUIEvgenAnalytics,
    )
}
