/*
 * Builds the upsale UI interactor from three objects looked up by class in the given scope, with
 * no qualifier and no parameters; the params argument is never read.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.upsale.composite.ActivityTarifficatorUpsaleUIInteractor
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import kl0.UpsaleCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vl0.PaymentInteractor

internal object PaymentBinding14 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Arguments are positional and must match the constructor order, and a missing definition
        // makes its lookup throw before construction.
        return ActivityTarifficatorUpsaleUIInteractor(
            scope.get(UpsaleCoordinator::class, null, null) as UpsaleCoordinator,
            scope.get(PaymentActivityResultManager::class, null, null) as PaymentActivityResultManager,
            scope.get(PaymentInteractor::class, null, null) as PaymentInteractor,
        )
    }
}
