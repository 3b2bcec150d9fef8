/*
 * Supplies the state held by the manager of the scope's CheckoutSession, so that session must be
 * resolvable from the scope whenever this provider runs.
 */
package com.yandex.plus.pay.ui.core.internal.di

import checkoutsession.CheckoutSession
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayKoinModulesTarifficatorCheckoutModule1_3_2 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        (scope.b(CheckoutSession::class, null, null) as CheckoutSession).manager.state
}
