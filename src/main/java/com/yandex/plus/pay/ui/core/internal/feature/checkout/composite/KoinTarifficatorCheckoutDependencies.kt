package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import analytics.CheckoutAnalytics
import checkout.TarifficatorCheckoutCoordinator
import drawables.PayToolbarRouter
import com.yandex.plus.core.analytics.logging.Logger
import purchase.PlusPurchaseState
import com.yandex.plus.core.paytrace.PaymentTrace
import payconfig.PlusPayConfig
import strings.PaymentMethodStringsProvider
import toolbarinteractor.ToolbarStateInteractor
import uiconfig.UrlLauncher

/**
 * Nothing is resolved at construction; each dependency is fetched on its first getter call, so the
 * activity's Koin scope only has to be ready by then.
 */
internal class KoinTarifficatorCheckoutDependencies(
    activity: TarifficatorCheckoutActivity,
) {

    // Global dependencies come from the Koin root scope, the rest from the activity's own scope.
    val sdkConfig: Lazy<PlusPayConfig> =
        lazy { activity.getKoin().get<PlusPayConfig>() }
    /**
     * Resolved from the activity scope, so this instance lives and dies with this activity rather
     * than being shared app-wide.
     */
    val checkoutCoordinator: Lazy<TarifficatorCheckoutCoordinator> =
        lazy { activity.scope.get<TarifficatorCheckoutCoordinator>() }
    val analytics: Lazy<CheckoutAnalytics> =
        lazy { activity.scope.get<CheckoutAnalytics>() }
    val strings: Lazy<PaymentMethodStringsProvider> =
        lazy { activity.getKoin().get<PaymentMethodStringsProvider>() }
    val toolbarStateHolder: Lazy<ToolbarStateInteractor> =
        lazy { activity.getKoin().get<ToolbarStateInteractor>() }
    val userSession: Lazy<UrlLauncher> =
        lazy { activity.getKoin().get<UrlLauncher>() }
    val checkoutEventsLogger: Lazy<PayToolbarRouter> =
        lazy { activity.getKoin().get<PayToolbarRouter>() }
    private val checkoutStateHolder: Lazy<Logger> =
        lazy { activity.getKoin().get<Logger>() }
    val localeProvider: Lazy<PlusPurchaseState> =
        lazy { activity.getKoin().get<PlusPurchaseState>() }
    /**
     * Read from the activity's traceComponent rather than from a Koin scope.
     */
    private val traceRecorder: Lazy<PaymentTrace> =
        lazy { activity.traceComponent.value }

    /**
     * Repeated calls return the instance resolved on first access; a missing Koin definition
     * throws here, not when this object is built.
     */
    fun logger() = checkoutStateHolder.value

    fun traceRecorder() = traceRecorder.value
}
