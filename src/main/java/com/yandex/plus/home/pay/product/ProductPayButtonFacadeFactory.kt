/*
 * Builds one pay button per create call. A fresh scope is shared by the native helper, the web
 * helper and the facade. The web helper buys through the native helper's buy, so page purchases
 * use the same payment controllers. The facade starts listening to the home subscription before it
 * is returned.
 */
package com.yandex.plus.home.pay.product

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.webview.bridge.InMessage
import hostpay.HostPayProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import paybutton.PayButtonConfig
import paybutton.PayButtonFacade
import paybutton.PayButtonFacadeFactory
import router.ActionRouter
import tracing.PayTraceLogger

/**
 * Builds the home page's pay button over the home's subscription and its payment controllers; the button listens
 * for the home's subscription from the start and reports purchases the page starts through the host pay provider's
 * payment statistics.
 */
internal class ProductPayButtonFacadeFactory(
    private val infoHolder: SubscriptionInfoHolder,
    private val inAppPaymentController: InAppPaymentController,
    private val nativePaymentController: NativePaymentController,
    private val selectedCardId: () -> String?,
    private val traceLogger: PayTraceLogger,
    private val mainDispatcher: CoroutineDispatcher,
) : PayButtonFacadeFactory {
    override fun create(
        sessionId: String, targetId: String, source: PlusPaymentStat.Source, sendMessage: (InMessage) -> Unit,
        showPayButton: (PayButtonConfig) -> Unit, hidePayButton: () -> Unit, showPayError: (PayError) -> Unit,
        showLoading: () -> Unit, actionRouter: ActionRouter, trace: PaymentTrace, hostPayProvider: () -> HostPayProvider,
        hideLoading: () -> Unit,
    ): PayButtonFacade {
        // With a SupervisorJob, a failing child coroutine does not cancel its siblings or the
        // scope, so one failed subscription read does not stop later payment callbacks. The main
        // dispatcher runs those callbacks.
        val scope = CoroutineScope(SupervisorJob() + mainDispatcher)
        // The session id is not passed to the native helper, so its own sessionId field stays null
        // unless set elsewhere.
        val nativeHelper = ProductNativePayButtonHelper(
            source, targetId, inAppPaymentController, nativePaymentController, selectedCardId, sendMessage, showPayButton,
            hidePayButton, showPayError, showLoading, hideLoading, trace, traceLogger, scope,
        )
        // The session id becomes the web helper's purchase context. hostPayProvider is read
        // through a lambda, so each paymentFlowStat read asks the provider anew.
        val webHelper = ProductWebPayButtonHelper(
            infoHolder, targetId, sendMessage, trace, traceLogger, nativeHelper::buy, { hostPayProvider().paymentFlowStat },
            source, sessionId, scope,
        )
        // listenHomeSubscription is started here, before the facade is handed out, so the caller
        // does not need to start it.
        return ProductPayButtonFacade(infoHolder, nativeHelper, webHelper, trace, mainDispatcher).apply { listenHomeSubscription() }
    }
}
