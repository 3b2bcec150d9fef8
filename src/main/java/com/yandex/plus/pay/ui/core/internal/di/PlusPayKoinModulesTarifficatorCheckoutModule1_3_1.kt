/*
 * Returns the result of CheckoutSession.create(), typed as Any, so the registration decides which
 * type the value is bound under.
 */
package com.yandex.plus.pay.ui.core.internal.di

import checkoutsession.CheckoutSession
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlusPayKoinModulesTarifficatorCheckoutModule1_3_1 : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder) = CheckoutSession.create()
}
