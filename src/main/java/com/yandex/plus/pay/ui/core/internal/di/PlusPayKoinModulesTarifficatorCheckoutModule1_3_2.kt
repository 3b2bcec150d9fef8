package com.yandex.plus.pay.ui.core.internal.di

import checkoutsession.CheckoutSession
import nu0.a_2
import org.koin.core.scope.Scope

internal object PlusPayKoinModulesTarifficatorCheckoutModule1_3_2 : Function2<Scope, a_2, Any> {
    /**
     * Returns the manager's state of the scope's CheckoutSession, not a new object.
     */
    override fun invoke(scope: Scope, params: a_2) =
        (scope.b(CheckoutSession::class, null, null) as CheckoutSession).manager.state
}
