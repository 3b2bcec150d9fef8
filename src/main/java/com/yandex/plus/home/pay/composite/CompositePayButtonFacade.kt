/*
 * Bridges pay button callbacks to the composite native pay button helper. A click starts a payment
 * flow from the helper's last selection, and each authorization result is added to the helper's
 * pay trace as an operation before that trace is finished. Subscription info from the info holder
 * is collected in this object's own main-dispatcher scope and pushed into the helper. Web-style
 * product requests are only logged and reported as diagnostic errors. onClose cancels both this
 * scope and the helper's main scope.
 */
package com.yandex.plus.home.pay.composite

import router.Router

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.PurchaseType
import com.yandex.plus.home.common.utils.cancelScope
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.pay.BaseNativePayButtonHelper
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfo
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfoHolder
import com.yandex.plus.home.webview.bridge.OutMessage

import facade.DefaultUiCameraModeViewImpl

import auth.AuthorizationResult

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import com.yandex.plus.core.paytrace.PaymentTrace

internal class CompositePayButtonFacade(
    private val infoHolder: CompositeSubscriptionInfoHolder,
    private val nativePayButtonHelper: CompositeNativePayButtonHelper,
    private val diagnostic: Router,
    private val trace: PaymentTrace,
    mainDispatcher: CoroutineDispatcher,
) : DefaultUiCameraModeViewImpl {

    /**
     * CoroutineScope adds a Job when the context has none, so cancelling this scope stops every
     * collector and receive job launched from it.
     */
    private val scope = CoroutineScope(mainDispatcher)

    override fun onPayButtonClick() {
        // Each click replaces the request id before the shown event and the offer report are sent.
        nativePayButtonHelper.requestId = nativePayButtonHelper.createRequestId()
        nativePayButtonHelper.sendButtonShown()
        // With no last selection, a click only refreshes the request id and re-sends the shown
        // event.
        nativePayButtonHelper.lastSelection
            ?.let { selection ->
                val config = selection.info.config
                // The offer click is reported even when config is null; the payment flow starts
                // only when config and offer are both non-null.
                selection.offer?.let { offer ->
                    nativePayButtonHelper.reportOfferClicked(offer)
                }

                if (config != null) {
                    selection.offer?.let { offer ->
                        nativePayButtonHelper.startPaymentFlow(
                            config,
                            offer,
                            BaseNativePayButtonHelper.Reason.BUTTON
                        )
                    }
                }
            }
    }

    override fun onAuthorizationResult(result: AuthorizationResult) {
        // The helper handles the result first, so isPaymentFlow below is read after that handling.
        nativePayButtonHelper.handleAuthorizationResult(result)
        val isSuccess = result is AuthorizationResult.Success
        // Exhaustive over the three outcomes; only Success carries result.data into its operation.
        val operation: PlusPayOperation = when (result) {
            is AuthorizationResult.Success -> CompositeNativePayButtonOperation.AuthorizationSuccess(
                nativePayButtonHelper.isPaymentFlow,
                result.data
            )
            AuthorizationResult.Cancelled -> CompositeNativePayButtonOperation.AuthorizationCancelled(
                nativePayButtonHelper.isPaymentFlow
            )
            AuthorizationResult.Failed -> CompositeNativePayButtonOperation.AuthorizationFailed(
                nativePayButtonHelper.isPaymentFlow
            )
        }
        nativePayButtonHelper.payTrace.addOperation(operation)
        // A failed or cancelled authorization during payment ends the trace with an error
        if (nativePayButtonHelper.isPaymentFlow && !isSuccess) {
            nativePayButtonHelper.traceManager.finishWithError(nativePayButtonHelper.payTrace)
            nativePayButtonHelper.listener.onAuthorizationError()
        } else {
            nativePayButtonHelper.traceManager.finish(nativePayButtonHelper.payTrace)
        }
    }

    override fun onResume() {
        nativePayButtonHelper.onStart()
    }

    override fun listenHomeSubscription() {
        // Each web configuration emission becomes a Home info; a null configuration passes nulls
        // for the subscription config, message and place. The session id comes from the last
        // selected offer's meta when present.
        infoHolder.webConfiguration
            .map { configuration ->
                val (subscriptions, error) = infoHolder.receiveHomeSubscriptionInfo(
                    configuration?.subscriptionConfiguration,
                    nativePayButtonHelper.lastSelection?.offer?.meta?.sessionId,
                    configuration?.message,
                    configuration?.place,
                    null,
                    trace
                )
                // The destructured subscriptions and error from the holder are wrapped together
                // with the subscription config they were requested for.
                CompositeSubscriptionInfo.Home(configuration?.subscriptionConfiguration, subscriptions, error)
            }
            .collectInScope(scope) { subscriptionInfo ->
                nativePayButtonHelper.updateInfo(subscriptionInfo)
            }
    }

    override fun listenStorySubscription(storyId: String) {
        infoHolder.storySubscriptionInfo
            .collectInScope(scope) { subscriptionInfo ->
                if (subscriptionInfo.storyId == storyId) {
                    nativePayButtonHelper.updateInfo(subscriptionInfo)
                }
            }
    }

    override fun reportSubscriptionState() {
        // When the helper builds no message (null), nothing is sent.
        nativePayButtonHelper.createSubscriptionStateMessage()?.let { message ->
            nativePayButtonHelper.messageSender.send(message)
        }
    }

    override fun onPauseCamera() {
        // Pausing the camera re-sends the shown event without creating a new request id.
        nativePayButtonHelper.sendButtonShown()
    }

    override fun onPurchaseProductRequest(data: OutMessage.PurchaseProductRequest) {
        // Composite offers do not serve this request: it is logged and reported as a WEB /
        // TARIFFICATOR error, and no reply is sent.
        PlusSdkLogger.log(
            PlusLogTag.SUBSCRIPTION,
            "PurchaseProductRequest is not supported for composite offers",
            null
        )
        diagnostic.payButtonDiagnostic.reportError(
            PlusPayButtonDiagnostic.ButtonType.WEB,
            PlusPayButtonDiagnostic.PaymentType.TARIFFICATOR,
            "PurchaseProductRequest is not supported for composite offers"
        )
    }

    override fun onGetProductsRequest(requestId: String) {
        // Handled the same way as the purchase request: logged and reported as an error with the
        // same button and payment types.
        PlusSdkLogger.log(
            PlusLogTag.SUBSCRIPTION,
            "GetProductsRequest is not supported for composite offers",
            null
        )
        diagnostic.payButtonDiagnostic.reportError(
            PlusPayButtonDiagnostic.ButtonType.WEB,
            PlusPayButtonDiagnostic.PaymentType.TARIFFICATOR,
            "GetProductsRequest is not supported for composite offers"
        )
    }

    override fun onClose() {
        // Both scopes are cancelled, so helper jobs and this object's collectors stop together.
        nativePayButtonHelper.mainScope.cancelScope()
        scope.cancelScope()
    }

    override fun onPaymentCancelled() {
        // A cancelled payment calls the helper's onResume, while this object's onResume calls the
        // helper's onStart.
        nativePayButtonHelper.onResume()
    }

    override fun onPaymentError() {
        nativePayButtonHelper.onPaymentError()
    }

    override fun onPurchaseStat(type: PurchaseType, uuid: String?) {
        nativePayButtonHelper.sendPurchaseStat(type = type, uuid = uuid)
    }

    override fun startReceiveHomeSubscription(message: String, place: String) {
        // Receiving runs as a job in this object's scope, so onClose cancels it, and it passes the
        // shared payment trace.
        scope.launch {
            infoHolder.homeSubscriptionReceiver.startReceive(message, place, trace)
        }
    }

    override fun startReceiveStorySubscription(storyId: String, message: String, place: String) {
        scope.launch {
            infoHolder.startReceiveStorySubscription(storyId, message, place, trace)
        }
    }
}
