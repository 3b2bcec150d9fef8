/*
 * Registers the payment flow's dependencies with Koin by adding definitions to a module that the
 * caller supplies. Five types are process-wide singletons, and the rest are tied to a scope keyed
 * by TarifficatorPaymentActivity. Every constructor takes no arguments, so no definition resolves
 * another, and registration order does not affect construction.
 */
package com.yandex.plus.pay.ui.core.internal.di

import binding.ActivityBinder
import cardselection.CardSelectionProvider
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentViewModel
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorPaymentCardSelectorAdapter
import contacts.CollectContactsInteractor
import contacts.FamilyInviteInteractor
import coordinator.FlowCoordinator
import coordinator.TarifficatorFlowController
import errorhandling.PaymentErrorInteractor
import methodselector.PaymentMethodSelector
import org.koin.core.module.Module
import paymentflow.PaymentFlowAnalytics
import paymentmethod.PaymentMethodInteractor
import paymentmethod.PaymentMethodProvider
import paymentresult.PaymentResultRouter
import paymentresult.PlusPayDependencies
import paymentstatus.PaymentStatusInteractor
import routing.PaymentRouter
import success.TarifficatorSuccessCoordinator
import tarifficatoranalytics.TarifficatorCardBindingAnalytics
import tarifficatoranalytics.TarifficatorCheckoutAnalytics
import tarifficatoranalytics.TarifficatorErrorAnalytics
import tarifficatoranalytics.TarifficatorEventsAnalytics
import tarifficatoranalytics.TarifficatorPaymentAnalytics
import tarifficatoranalytics.TarifficatorSuccessAnalytics
import uistate.FamilyWebConfig
import uistate.PlusPayUiState
import upsale.UpsaleInteractor

internal object TarifficatorPaymentModule {

    /**
     * As an operator invoke, the caller writes TarifficatorPaymentModule(module) to add these
     * definitions to an existing module rather than building a new one.
     */
    operator fun invoke(module: Module) {
        // Each single is created once per Koin container, on first request, and is then shared by
        // every activity scope. Any state it holds outlives a single payment activity.
        module.single<PaymentFlowAnalytics> { PaymentFlowAnalytics() }
        module.single<FlowCoordinator> { FlowCoordinator() }
        module.single<CardSelectionProvider> { CardSelectionProvider() }
        module.single<PlusPayUiState> { PlusPayUiState() }
        module.single<FamilyWebConfig> { FamilyWebConfig() }

        // Dependencies living as long as the payment activity scope
        module.scope<TarifficatorPaymentActivity> {
            // Each scoped definition gives one instance per scope instance of
            // TarifficatorPaymentActivity. Two resolutions inside the same scope return the same
            // object, and a second activity's scope gets its own. These types can be resolved only
            // where such a scope exists.
            scoped<TarifficatorPaymentAnalytics> { TarifficatorPaymentAnalytics() }
            scoped<TarifficatorCardBindingAnalytics> { TarifficatorCardBindingAnalytics() }
            scoped<TarifficatorEventsAnalytics> { TarifficatorEventsAnalytics() }
            scoped<TarifficatorCheckoutAnalytics> { TarifficatorCheckoutAnalytics() }
            scoped<TarifficatorSuccessAnalytics> { TarifficatorSuccessAnalytics() }
            scoped<TarifficatorErrorAnalytics> { TarifficatorErrorAnalytics() }
            scoped<PaymentResultRouter> { PaymentResultRouter() }
            scoped<PlusPayDependencies> { PlusPayDependencies() }
            scoped<PaymentRouter> { PaymentRouter() }
            scoped<ActivityBinder> { ActivityBinder() }
            scoped<PaymentMethodProvider> { PaymentMethodProvider() }
            scoped<PaymentMethodSelector> { PaymentMethodSelector() }
            scoped<TarifficatorPaymentCardSelectorAdapter> { TarifficatorPaymentCardSelectorAdapter() }
            scoped<PaymentStatusInteractor> { PaymentStatusInteractor() }
            scoped<UpsaleInteractor> { UpsaleInteractor() }
            scoped<CollectContactsInteractor> { CollectContactsInteractor() }
            scoped<FamilyInviteInteractor> { FamilyInviteInteractor() }
            scoped<TarifficatorSuccessCoordinator> { TarifficatorSuccessCoordinator() }
            scoped<PaymentErrorInteractor> { PaymentErrorInteractor() }
            scoped<TarifficatorFlowController> { TarifficatorFlowController() }
            scoped<PaymentMethodInteractor> { PaymentMethodInteractor() }

            // A factory builds a fresh TarifficatorPaymentViewModel on every resolution. Two
            // requests inside one scope therefore yield two distinct objects.
            factory<TarifficatorPaymentViewModel> { TarifficatorPaymentViewModel() }
        }
    }
}
