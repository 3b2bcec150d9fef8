/*
 * Builds the web family invite interactor from three objects looked up in the scope and one
 * dispatcher taken from the scope's DispatchersHolder.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.WebFamilyInviteInteractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vl0.PaymentInteractor
import gm0.PaymentInteractorDependency
import eg0.DispatchersHolder
import nn0.WebFamilyInviteDependency

internal object PaymentBinding15 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // The fourth argument is the holder's ioDispatcher property rather than the holder itself,
        // so the interactor receives only that one dispatcher.
        return WebFamilyInviteInteractorImpl(
            scope.get(PaymentInteractorDependency::class, null, null) as PaymentInteractorDependency,
            scope.get(PaymentInteractor::class, null, null) as PaymentInteractor,
            scope.get(WebFamilyInviteDependency::class, null, null) as WebFamilyInviteDependency,
            (scope.get(DispatchersHolder::class, null, null) as DispatchersHolder).ioDispatcher,
        )
    }
}
