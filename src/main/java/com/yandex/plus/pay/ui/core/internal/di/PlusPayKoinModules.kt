/*
 * Groups the Koin modules for the pay UI. The sdk, payment and both tarifficator modules hand
 * their declarations to helper objects, while the checkout and offers-analytics modules are
 * declared inline. Checkout definitions are bound to the PurchaseOptionCheckoutActivity scope.
 * Every offers reporter is taken from one OffersAnalyticsComponent.
 */
package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import checkoutcontext.ContextHolder
import checkoutcontext.ContextualInteractor
import checkoutinteractor.ContextInteractor
import com.yandex.plus.pay.ui.core.internal.feature.checkout.option.PurchaseOptionCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.checkout.option.PurchaseOptionCheckoutViewModel
import offersanalytics.OffersAnalyticsComponent
import offersanalytics.OffersAnalyticsReporter
import offersanalytics.OffersDiagnosticReporter
import offersanalytics.OffersEventReporter
import offersanalytics.OffersLogReporter
import offersanalytics.OffersStatisticsReporter
import offersdependency.OffersAnalyticsDependency
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.scopedOf
import org.koin.dsl.module
import paymentdependency.PaymentInteractorDependency
import plusanalytics.PlusPayAnalytics

internal object PlusPayKoinModules {

    /**
     * Runs declareKoinModule with PlusPayKoinModulesSdk as receiver inside this module block, so
     * that object registers its definitions here. The payment and tarifficator modules use the
     * same pattern.
     */
    val sdkModule = module {
        with(PlusPayKoinModulesSdk) {
            declareKoinModule()
        }
    }

    val checkoutModule = module {
        // These definitions resolve only inside a scope tied to PurchaseOptionCheckoutActivity.
        // ContextHolder is built once per scope from the Context found there.
        scope<PurchaseOptionCheckoutActivity> {
            scoped { ContextHolder(get<Context>()) }
            // Builds ContextualInteractor from its constructor, filling each parameter from the
            // scope, and also exposes it under the ContextInteractor type.
            scopedOf(::ContextualInteractor) { bind<ContextInteractor>() }
            // Arguments 0..3 come from the caller: purchase option, id, analytics params, payment configuration.
            viewModel { parametersHolder ->
                PurchaseOptionCheckoutViewModel(
                    parametersHolder[0],
                    parametersHolder[1],
                    parametersHolder[2],
                    parametersHolder[3],
                    get(),
                    get(),
                    get(),
                    get()
                )
            }
        }
    }

    val paymentModule = module {
        with(PlusPayKoinModulesPayment) {
            declareKoinModule()
        }
    }

    val offersAnalyticsModule = module {
        factory<OffersAnalyticsDependency> { get<PlusPayAnalytics>().offersAnalyticsDependency() }

        // PaymentInteractorDependency is not declared in this module, so it must be resolvable
        // from another loaded module.
        factory<OffersAnalyticsComponent> { get<PaymentInteractorDependency>().offersAnalyticsComponent() }

        // Each of these factories resolves OffersAnalyticsComponent again on every lookup, which
        // calls offersAnalyticsComponent() anew each time before the reporter is taken from it.
        factory<OffersAnalyticsReporter> { get<OffersAnalyticsComponent>().offersAnalyticsReporter() }
        factory<OffersEventReporter> { get<OffersAnalyticsComponent>().offersEventReporter() }
        factory<OffersDiagnosticReporter> { get<OffersAnalyticsComponent>().offersDiagnosticReporter() }
        factory<OffersStatisticsReporter> { get<OffersAnalyticsComponent>().offersStatisticsReporter() }
        factory<OffersLogReporter> { get<OffersAnalyticsComponent>().offersLogReporter() }
    }

    val tarifficatorCheckoutModule = module {
        with(PlusPayKoinModulesTarifficatorCheckout) {
            declareKoinModule()
        }
    }

    val tarifficatorPaymentModule = module {
        with(PlusPayKoinModulesTarifficatorPayment) {
            declareKoinModule()
        }
    }
}
