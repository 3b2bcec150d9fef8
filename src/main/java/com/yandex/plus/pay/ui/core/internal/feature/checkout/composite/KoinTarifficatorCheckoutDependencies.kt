package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import toolbar.PayToolbarRouter
import com.yandex.plus.core.analytics.logging.Logger
import navigation.PaymentsNavigator
import checkout.CheckoutRouter
import checkout.DefaultUiCameraModeViewImpl
import purchase.PlusPurchaseState
import com.yandex.plus.core.paytrace.PaymentTrace
import payment.PaymentMethodProvider
import payment.PayUiUserService
import config.PlusPayConfig
import config.UrlLauncher
import flow.CheckoutFlow

/**
 * Nothing is resolved at construction; each dependency is fetched on its first getter call, so the
 * activity's Koin scope only has to be ready by then.
 */
internal class KoinTarifficatorCheckoutDependencies(
    activity: TarifficatorCheckoutActivity,
) : DefaultUiCameraModeViewImpl {

    // Global dependencies come from the Koin root scope, the rest from the activity's own scope.
    private val sdkConfig: Lazy<PlusPayConfig> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PlusPayConfig>() }
    /**
     * Resolved from the activity scope, so this instance lives and dies with this activity rather
     * than being shared app-wide.
     */
    private val checkoutViewModel: Lazy<PaymentMethodProvider> =
        lazy { activity.scope.get<PaymentMethodProvider>() }
    private val checkoutRouter: Lazy<CheckoutRouter> =
        lazy { activity.scope.get<CheckoutRouter>() }
    private val paymentsNavigator: Lazy<PaymentsNavigator> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PaymentsNavigator>() }
    private val checkoutFlow: Lazy<CheckoutFlow> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<CheckoutFlow>() }
    private val paymentsRepository: Lazy<PayUiUserService> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PayUiUserService>() }
    private val userSession: Lazy<UrlLauncher> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<UrlLauncher>() }
    private val checkoutEventsLogger: Lazy<PayToolbarRouter> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PayToolbarRouter>() }
    private val checkoutStateHolder: Lazy<Logger> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<Logger>() }
    private val localeProvider: Lazy<PlusPurchaseState> =
        lazy { activity.getKoin().scopeRegistry.rootScope.get<PlusPurchaseState>() }
    /**
     * Read from the activity's traceComponent rather than from a Koin scope.
     */
    private val traceRecorder: Lazy<PaymentTrace> =
        lazy { activity.traceComponent.value }

    /**
     * Repeated calls return the instance resolved on first access; a missing Koin definition
     * throws here, not when this object is built.
     */
    override fun logger() = checkoutStateHolder.value

    override fun checkoutFlow() = checkoutFlow.value

    override fun traceRecorder() = traceRecorder.value

    override fun getLocaleProvider() = localeProvider.value

    override fun paymentsNavigator() = paymentsNavigator.value

    override fun checkoutViewModel() = checkoutViewModel.value

    override fun checkoutRouter() = checkoutRouter.value
}
