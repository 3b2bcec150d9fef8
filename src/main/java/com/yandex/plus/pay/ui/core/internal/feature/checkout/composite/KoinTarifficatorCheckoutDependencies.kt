/*
 * Supplies checkout dependencies to the DefaultUiCameraModeViewImpl contract by resolving them
 * from Koin on demand. Each field wraps a lookup in a Kotlin lazy, so nothing is fetched when the
 * object is built; the first read resolves the instance and later reads return that same instance.
 * Some lookups go to the activity's scope and others to the Koin root scope, and the trace object
 * is taken from the activity's traceComponent. The override methods unwrap the matching lazy, and
 * the public fields hand their lazies to callers directly.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import analytics.CheckoutAnalytics
import checkout.TarifficatorCheckoutCoordinator
import drawables.PayToolbarRouter
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import checkout.TarifficatorCheckoutRouter
import checkout.DefaultUiCameraModeViewImpl
import purchase.PlusPurchaseState
import com.yandex.plus.core.paytrace.PaymentTrace
import payconfig.PlusPayConfig
import strings.PaymentMethodStringsProvider
import toolbarinteractor.ToolbarStateInteractor
import uiconfig.UrlLauncher
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import org.koin.core.annotation.KoinInternalApi

/**
 * Construction only captures the activity, so Koin and the activity scope need to be ready by the
 * first value read, not at creation time.
 */
@OptIn(KoinInternalApi::class)
internal class KoinTarifficatorCheckoutDependencies(
    activity: TarifficatorCheckoutActivity,
) : DefaultUiCameraModeViewImpl {

    // Global dependencies come from the Koin root scope, the rest from the activity's own scope.
    val sdkConfig: Lazy<PlusPayConfig> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PlusPayConfig>() }
    private val checkoutViewModel: Lazy<TarifficatorCheckoutCoordinator> =
        lazy { activity.scope.get<TarifficatorCheckoutCoordinator>() }
    private val checkoutRouter: Lazy<TarifficatorCheckoutRouter> =
        lazy { activity.scope.get<TarifficatorCheckoutRouter>() }
    private val paymentsNavigator: Lazy<PaymentResultRouter> =
        lazy { activity.scope.get<PaymentResultRouter>() }
    private val checkoutFlow: Lazy<PaymentActivityResultManager> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PaymentActivityResultManager>() }
    /**
     * Returns the very lazy behind checkoutViewModel, so this property and checkoutViewModel()
     * share one coordinator instance.
     */
    val checkoutCoordinator: Lazy<TarifficatorCheckoutCoordinator> get() = checkoutViewModel
    val analytics: Lazy<CheckoutAnalytics> =
        lazy { activity.scope.get<CheckoutAnalytics>() }
    val strings: Lazy<PaymentMethodStringsProvider> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PaymentMethodStringsProvider>() }
    val toolbarStateHolder: Lazy<ToolbarStateInteractor> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<ToolbarStateInteractor>() }
    val userSession: Lazy<UrlLauncher> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<UrlLauncher>() }
    val checkoutEventsLogger: Lazy<PayToolbarRouter> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PayToolbarRouter>() }
    private val checkoutStateHolder: Lazy<Logger> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<Logger>() }
    val localeProvider: Lazy<PlusPurchaseState> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PlusPurchaseState>() }
    /**
     * Reads traceComponent.value only on first access, so that value is not forced when this
     * object is built.
     */
    private val traceRecorder: Lazy<PaymentTrace> =
        lazy { activity.traceComponent.value }

    /**
     * The Logger is resolved from the root scope through checkoutStateHolder.
     */
    override fun logger() = checkoutStateHolder.value

    override fun checkoutFlow() = checkoutFlow.value

    override fun traceRecorder() = traceRecorder.value

    override fun getLocaleProvider() = localeProvider.value

    override fun paymentsNavigator() = paymentsNavigator.value

    override fun checkoutViewModel() = checkoutViewModel.value

    override fun checkoutRouter() = checkoutRouter.value
}
