/*
 * A Koin factory that ignores its scope and parameters and returns the result of
 * PaymentSdk.create() on each call.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import paymentsdk.PaymentSdk

internal class PaymentScopedFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, it: ParametersHolder): Any = PaymentSdk.create()
}
