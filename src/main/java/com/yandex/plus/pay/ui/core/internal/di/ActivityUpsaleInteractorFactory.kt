/*
 * Builds an ActivityUpsaleUIInteractor for Koin. It resolves the analytics, the activity-result
 * manager and the payment interactor from the given scope, and takes the connector from the
 * resolved TarifficatorProvider. The parameters holder is never read.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.upsale.option.ActivityUpsaleUIInteractor
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import paymentinteractor.PaymentInteractor
import plusanalytics.PlusPayAnalytics
import tarifficator.TarifficatorProvider

internal class ActivityUpsaleInteractorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, it: ParametersHolder): Any {
        return ActivityUpsaleUIInteractor(
            scope.get<PlusPayAnalytics>(),
            scope.get<PaymentActivityResultManager>(),
            scope.get<PaymentInteractor>(),
            scope.get<TarifficatorProvider>().tarifficatorConnector()
        )
    }

}
