/*
 * Adds the SILENT purchase flow's definitions to the TarifficatorFlowActivity scope. The scoped
 * FlowContextRepository is built once from the flow's five parameters and holds the purchase,
 * session id, analytics params, configuration and trace. The silent-payment, success and error
 * view models read it, together with the scope's Router and StartOldCheckoutFlowInteractor.
 * Closing finishes the activity through PaymentResultRouter, and falling back starts the old
 * checkout flow. FlowContextRepository must first be resolved with its parameters, because the
 * factories here get it without any.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.paytrace.PlusPayTraceItem
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityNavigator
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import com.yandex.plus.pay.ui.core.internal.tarifficator.SilentPaymentResultRouter
import com.yandex.plus.pay.ui.core.internal.tarifficator.TarifficatorFlowActivity
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error.ErrorViewModel
import com.yandex.plus.pay.ui.common.internal.error.content.DefaultPaymentErrorContentFactory
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.feature.success.TarifficatorSuccessViewModel
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import analytics.LoggedSuccessAnalytics
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error.ErrorRouter
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout.StartOldCheckoutFlowInteractor
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common.OfferDetailsInteractorImpl
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.FallbackHandler
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.FlowController
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.PaymentFlowStarter
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.SilentPaymentAvailability
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.SilentPaymentLoadingContentMapper
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.SilentPaymentRepository
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.SilentPaymentViewModel
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContext
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository
import kotlinx.coroutines.Dispatchers
import offerdetails.OfferDetailsLoader
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import com.yandex.plus.pay.ui.core.internal.tarifficator.Router
import java.util.UUID

/** The SILENT flow's screen (TarifficatorFlowActivity): its purchase, the silent payment and the checkout it falls back to. */
internal val SilentPaymentModule = module {
    scope<TarifficatorFlowActivity> {
        // Made with the flow's arguments when the flow's view model is.
        scoped { (offer: PlusPayCompositeOffers.Offer, sessionId: UUID, analyticsParams: PlusPayPaymentAnalyticsParams,
                     configuration: PlusPayUIPaymentConfiguration, trace: List<PlusPayTraceItem>) ->
            val purchase = TarifficatorPurchase(offer, null, configuration.paymentMethodId, TarifficatorPurchase.PurchaseStatus.Idle, TarifficatorPurchase.Type.SILENT)
            // The destructuring reads the five parameters by position, so callers must pass offer,
            // sessionId, analyticsParams, configuration and trace in that order. The purchase
            // starts with status Idle, type SILENT and the configuration's paymentMethodId, and
            // the trace goes on from the given items on Main.
            FlowContextRepository(FlowContext(purchase, sessionId, analyticsParams, configuration, PaymentTrace.create(trace, Dispatchers.Main)))
        }
        // close finishes the activity through the scope's PaymentResultRouter; FlowController and
        // the success view model both use this close.
        scoped { Router { get<PaymentResultRouter>().execute(ActivityNavigator::finish) } }
        // Scoped, so the silent view model, its fallback and flow starter, the error view model
        // and the flow view model all share one interactor.
        scoped { StartOldCheckoutFlowInteractor(get(), get(), get()) }
        factory {
            val checkout = get<StartOldCheckoutFlowInteractor>()
            val router = get<Router>()
            val logger = get<Logger>()
            // FallbackHandler and PaymentFlowStarter both wrap the same startCheckoutFlow. The
            // trace comes from the flow context, so FlowContextRepository must already exist when
            // this factory runs. Availability is only logged under the TARIFFICATOR tag.
            SilentPaymentViewModel(
                get(), OfferDetailsLoader(OfferDetailsInteractorImpl(get())), SilentPaymentRepository(get<PlusPayInternal>().tarifficatorService, get()),
                FallbackHandler(checkout::startCheckoutFlow), FlowController(router::close), SilentPaymentResultRouter(get(), get()),
                SilentPaymentAvailability { logger.log(PayUILogTag.TARIFFICATOR, "Silent payment available: $it") },
                get<FlowContextRepository>().context.paymentTrace, PaymentFlowStarter(checkout::startCheckoutFlow),
                SilentPaymentLoadingContentMapper(androidContext()),
            )
        }
        // The screens after the silent payment; each closes the flow, whose result is its purchase.
        factory(definition = TarifficatorDi43)
        factory {
            val context = get<FlowContextRepository>().context
            val purchase = context.purchase
            // checkNotNull throws IllegalStateException if the purchase has no payment type or
            // offer details yet, so this screen can be built only after the silent payment has
            // recorded both.
            val success = TarifficatorSuccessState.Success(
                checkNotNull(purchase.getPaymentType()), TarifficatorPaymentParams(purchase.offer, context.uuid), checkNotNull(purchase.offerDetails),
            )
            // A new LoggedSuccessAnalytics is made for each view model and fills both analytics
            // arguments; unlike the one in the payment scope, it is not scoped.
            val analytics = LoggedSuccessAnalytics(get())
            // Closing this success screen closes the whole flow through Router, not through a
            // payment coordinator.
            TarifficatorSuccessViewModel(FlowController(get<Router>()::close), get(), analytics, analytics, get(), success)
        }
        factory {
            val logger = get<Logger>()
            // On this error screen, analytics only write info lines to the logger.
            val analytics = object : ErrorRouter {
                override fun reportScreenOpened() = logger.info(PayUILogTag.TARIFFICATOR, "Error screen opened")
                override fun reportScreenClosed() = logger.info(PayUILogTag.TARIFFICATOR, "Error screen closed")
            }
            // Gets the scoped StartOldCheckoutFlowInteractor, so the error screen starts the old
            // checkout through the same instance as the rest of the flow.
            ErrorViewModel(get(), DefaultPaymentErrorContentFactory(get()), get<StartOldCheckoutFlowInteractor>(), analytics, get(), logger)
        }
    }
}
