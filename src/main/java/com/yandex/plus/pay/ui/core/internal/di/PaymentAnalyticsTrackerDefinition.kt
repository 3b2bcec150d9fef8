/*
 * Koin factory that assembles the PaymentAnalyticsTracker from app identity, the service name, the
 * interactor's reporters, and providers for session id, account state, experiments and
 * subscription status. Those providers are passed as functions or a flow, so the tracker can read
 * current values later instead of values fixed at construction.
 */
package com.yandex.plus.pay.ui.core.internal.di

import account.AccountFlowHolder
import android.content.Context
import apputils.AppInfo
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import dependencies.PaymentInteractorDependency
import interactor.PaymentInteractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import com.yandex.plus.pay.PlusPay

internal object PaymentAnalyticsTrackerDefinition : Function2<Scope, ParametersHolder, PaymentAnalyticsTracker> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentAnalyticsTracker {
        val context: Context = scope.get()
        return PaymentAnalyticsTracker(
            context.packageName,
            AppInfo.getVersionCode(context).toString(),
            scope.get<String>(named("SERVICE_NAME_KEY")),
            scope.get<PaymentInteractor>().reporters,
            LogSessionIdProvider,
            scope.get<AccountFlowHolder>().accountStateFlow,
            ExperimentsProvider(scope.get<PaymentInteractorDependency>().experimentsSource),
            SubscriptionStatusProvider(scope.get<PlusPay>())
        )
    }
}
