package com.yandex.plus.pay.ui.core.internal.di

import checkoutsession.CheckoutSession
import nu0.a_2
import org.koin.core.scope.Scope

internal object PlusPayKoinModulesTarifficatorCheckoutModule1_3_1 : Function2<Scope, a_2, Any> {
    /**
     * Each call creates a new CheckoutSession. The params are never read.
     */
    override fun invoke(scope: Scope, params: a_2) = CheckoutSession.create()
}
