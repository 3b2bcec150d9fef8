/*
 * Each raw JSON message from the page flows through onMessage, is parsed by the adapter, and is
 * dispatched by type in handleMessage to one open handler. Most handlers do nothing by default,
 * and a page's subclass overrides those it needs. Answers go the other way through sendMessage,
 * which serializes them, logs them as the logging rules allow, and then calls the subclass's
 * sendJsonMessage in a coroutine on the dispatcher. Subclasses must supply sendJsonMessage and
 * onDismiss; the rest is shared by every page.
 */
package com.yandex.plus.home.webview.bridge

import action.NavigationAction
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import converter.ActionConverter
import diagnostic.WebMessagesDiagnostic
import facade.PlusFacade
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import localsettings.LocalSettingCallback
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import com.yandex.plus.home.settings.domain.SettingData
import purchaseresult.PurchaseResultEmitter
import reporter.WebHomeEventReporter
import router.ActionRouter
import updatetarget.UpdateTargetReporter
import webstat.WebEventSender
import webstat.WebViewStat
import webviewdiagnostic.WebViewDiagnostic

/**
 * The SDK's side of a page's JS bridge: each message of the page is parsed and handed to its
 * handler, and answers are serialized and sent back through [sendJsonMessage]. Links, card,
 * metrics, option, target-update and purchase messages are handled here; a page's own messages are left
 * to the page's handler, which overrides their handlers.
 */
internal abstract class BasePlusWebMessagesHandler(
    private val dispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
    private val messagesAdapter: MessagesAdapter,
    localSettingsCallback: LocalSettingCallback,
    private val changePlusSettingsInteractor: ChangePlusSettingsInteractor,
    plusFacade: PlusFacade,
    webViewDiagnostic: WebViewDiagnostic,
    webViewMessageDiagnostic: WebMessagesDiagnostic,
    private val webEventSender: WebEventSender,
    private val selectedCardIdProvider: () -> String?,
    hasTimer: Boolean,
    eventReporter: WebHomeEventReporter,
    webViewStat: WebViewStat,
    sessionId: String,
    private val purchaseResultEmitter: PurchaseResultEmitter,
    private val actionRouter: ActionRouter,
    private val openUrlMessageActionConverter: ActionConverter<OutMessage.OpenUrl, NavigationAction>,
    private val updateTargetReporter: UpdateTargetReporter,
    private val messageLoggingRules: InMessageLoggingRulesEvaluator,
    protected val mainScopeProvider: () -> CoroutineScope,
    nativePaymentFacade: NativePaymentController,
    nativeBnplFacade: InAppPaymentController,
) {

    /** Sends the JSON of an answer to the page. */
    protected abstract fun sendJsonMessage(jsonEventString: String)

    /** The page asked to be closed. */
    protected abstract fun onDismiss()

    fun onMessage(jsonMessage: String) {
        // Parsing runs synchronously on the caller's thread, and what happens on malformed JSON is
        // up to the adapter.
        handleMessage(messagesAdapter.parseOutMessage(jsonMessage))
    }

    /** Serializes [message] and sends it to the page on the main dispatcher. */
    fun sendMessage(message: InMessage) {
        // Serialization and logging run on the caller's thread, and only the delivery moves to the
        // dispatcher.
        val json = messagesAdapter.serializeInMessage(message)
        val evaluation = messageLoggingRules.evaluate(message)
        // The full JSON is logged only when the rules return CAN_LOG_MESSAGE_PAYLOAD; for any
        // other result only the message type is written.
        PlusSdkLogger.debug(PlusLogTag.JS, "sendMessage() message=${if (evaluation == EvaluationResult.CAN_LOG_MESSAGE_PAYLOAD) json else message.type}")
        // Each send is its own coroutine in whatever scope mainScopeProvider returns at that
        // moment, so a send into a cancelled scope never reaches the page.
        mainScopeProvider().launch(dispatcher) { sendJsonMessage(json) }
    }

    private fun handleMessage(message: OutMessage) {
        // Each type reaches exactly one handler. SendMetricsEvent and UpdateTargetsState go
        // straight to their senders and cannot be overridden, and any type not listed is only
        // logged.
        when (message) {
            is OutMessage.CloseCurrentWebView -> handleCloseCurrentWebViewMessage(message)
            is OutMessage.ReadyForMessaging -> handleReadyForMessagingMessage(message)
            is OutMessage.Ready -> handleReadyMessage(message)
            is OutMessage.UserTappedSubscription -> handleUserTappedSubscription(message)
            is OutMessage.UserBoughtSubscription -> handleUserBoughtSubscriptionMessage(message)
            is OutMessage.UserCardRequest -> handleUserCardRequest(message)
            is OutMessage.NeedAuthorization -> handleNeedAuthorizationMessage(message)
            is OutMessage.LogoutRequest -> handleNeedLogoutMessage(message)
            is OutMessage.CriticalError -> handleCriticalError(message)
            is OutMessage.SendBroadcastEvent -> handleSendBroadcastEvent(message)
            is OutMessage.WalletStateRequest -> handleWalletStateRequest(message)
            is OutMessage.WalletStateReceived -> handleWalletStateReceived(message)
            is OutMessage.BankStateRequest -> handleBankStateRequest(message)
            is OutMessage.BankStateReceived -> handleBankStateReceived(message)
            is OutMessage.BankParamsUpdate -> handleBankParamsUpdate(message)
            is OutMessage.ShowServiceInfo -> handleShowServiceInfo(message)
            is OutMessage.SendMetricsEvent -> webEventSender.send(message)
            is OutMessage.GetProductsRequest -> handleGetProductsRequest(message)
            is OutMessage.PurchaseButtonShown -> handlePurchaseButtonShown(message)
            is OutMessage.PurchaseProductRequest -> handlePurchaseProductRequest(message)
            is OutMessage.ShowPurchaseButton -> handleShowPurchaseButton(message)
            is OutMessage.UpdateTargetsState -> updateTargetReporter.reportUpdateTargets(message.targets)
            is OutMessage.OpenUrl -> handleOpenUrl(message)
            is OutMessage.OpenSmart -> handleOpenSmart(message)
            is OutMessage.OpenStories -> handleOpenStoriesMessage(message)
            is OutMessage.OpenStoriesList -> handleOpenStoriesListMessage(message)
            is OutMessage.OpenNativeSharing -> handleOpenNativeSharingMessage(message)
            is OutMessage.OptionStatusRequest -> handleOptionStatusRequest(message)
            is OutMessage.ChangeOptionStatusRequest -> handleChangeOptionStatusRequest(message)
            else -> PlusSdkLogger.debug(PlusLogTag.JS, "message not handled here: $message")
        }
    }

    /** Opens the page's link through the router. */
    protected open fun handleOpenUrl(outMessage: OutMessage.OpenUrl) {
        // The converter turns the message into a navigation action, which is routed in the current
        // main scope with the JS-message reason.
        actionRouter.route(openUrlMessageActionConverter.convert(outMessage), NavigationReason.WEBVIEW_JS_MESSAGE, mainScopeProvider())
    }

    /** The host keeps no options for the page: an option's status is unknown and the page does not show it. */
    protected open fun handleOptionStatusRequest(outMessage: OutMessage.OptionStatusRequest) {
        // Answered at once with the request's trackId and optionId, so the page can match the
        // answer to the request it sent.
        sendMessage(InMessage.OptionStatusResponse(outMessage.trackId, outMessage.optionId, null, disabled = true, show = false))
    }

    /** Changes the option through the settings interactor; the page gets the new status, or the change's error. */
    protected open fun handleChangeOptionStatusRequest(outMessage: OutMessage.ChangeOptionStatusRequest) {
        // The change runs in the main scope, and its answer goes back through sendMessage, which
        // moves the send onto the dispatcher again.
        mainScopeProvider().launch {
            val answer = try {
                // Success echoes the requested newStatus, and a ChangeSettingError answers with a
                // null status and the error's text. Any other exception is not caught here, so it
                // ends the coroutine and the page gets no answer.
                changePlusSettingsInteractor.changeBooleanSettingIfCan(SettingData(outMessage.optionId))
                InMessage.ChangeOptionStatusResponse(outMessage.trackId, outMessage.optionId, outMessage.newStatus, false, true, null)
            } catch (e: ChangePlusSettingsInteractor.ChangeSettingError) {
                InMessage.ChangeOptionStatusResponse(outMessage.trackId, outMessage.optionId, null, true, false, e.message)
            }
            sendMessage(answer)
        }
    }

    /** Answers with the card selected for payments, or none. */
    protected open fun handleUserCardRequest(outMessage: OutMessage.UserCardRequest) {
        // The provider is read on every request, so the page gets the card selected at that
        // moment, and null is sent on as no card.
        sendMessage(InMessage.UserCardResponse(outMessage.trackId, selectedCardIdProvider()))
    }

    /** Hands the host the bought subscription. */
    protected open fun handleUserBoughtSubscriptionMessage(outMessage: OutMessage.UserBoughtSubscription) {
        // Only the product id is handed on, and nothing is answered to the page.
        purchaseResultEmitter.onSubscriptionBought(outMessage.productId)
    }

    protected open fun handleCriticalError(outMessage: OutMessage.CriticalError) {
        // Only logged: the page is neither closed nor reloaded here.
        PlusSdkLogger.error(PlusLogTag.JS, "critical error of the page: ${outMessage.message}", null)
    }

    /** A state request that no state sender answers gets no answer. */
    protected fun handleStateRequestFallback(outMessage: OutMessage) {
        // Shared default for wallet and bank state requests. It only logs, so the page's request
        // stays unanswered unless a subclass overrides the handler.
        PlusSdkLogger.debug(PlusLogTag.JS, "no state for $outMessage")
    }

    /**
     * Closing maps straight to the subclass's onDismiss.
     */
    protected open fun handleCloseCurrentWebViewMessage(outMessage: OutMessage.CloseCurrentWebView) = onDismiss()

    /**
     * From here on, the handlers do nothing by default, apart from the two state requests that
     * log; a page's handler overrides the ones its page sends.
     */
    protected open fun handleReadyForMessagingMessage(outMessage: OutMessage.ReadyForMessaging) = Unit

    protected open fun handleReadyMessage(outMessage: OutMessage.Ready) = Unit

    protected open fun handleUserTappedSubscription(outMessage: OutMessage.UserTappedSubscription) = Unit

    protected open fun handleNeedAuthorizationMessage(outMessage: OutMessage.NeedAuthorization) = Unit

    protected open fun handleNeedLogoutMessage(outMessage: OutMessage.LogoutRequest) = Unit

    protected open fun handleSendBroadcastEvent(outMessage: OutMessage.SendBroadcastEvent) = Unit

    protected open fun handleWalletStateRequest(outMessage: OutMessage.WalletStateRequest) = handleStateRequestFallback(outMessage)

    protected open fun handleWalletStateReceived(outMessage: OutMessage.WalletStateReceived) = Unit

    protected open fun handleBankStateRequest(outMessage: OutMessage.BankStateRequest) = handleStateRequestFallback(outMessage)

    protected open fun handleBankStateReceived(outMessage: OutMessage.BankStateReceived) = Unit

    protected open fun handleBankParamsUpdate(outMessage: OutMessage.BankParamsUpdate) = Unit

    protected open fun handleShowServiceInfo(outMessage: OutMessage.ShowServiceInfo) = Unit

    protected open fun handleGetProductsRequest(outMessage: OutMessage.GetProductsRequest) = Unit

    protected open fun handlePurchaseButtonShown(outMessage: OutMessage.PurchaseButtonShown) = Unit

    protected open fun handlePurchaseProductRequest(outMessage: OutMessage.PurchaseProductRequest) = Unit

    protected open fun handleShowPurchaseButton(outMessage: OutMessage.ShowPurchaseButton) = Unit

    protected open fun handleOpenSmart(outMessage: OutMessage.OpenSmart) = Unit

    protected open fun handleOpenStoriesMessage(outMessage: OutMessage.OpenStories) = Unit

    protected open fun handleOpenStoriesListMessage(outMessage: OutMessage.OpenStoriesList) = Unit

    protected open fun handleOpenNativeSharingMessage(outMessage: OutMessage.OpenNativeSharing) = Unit
}
