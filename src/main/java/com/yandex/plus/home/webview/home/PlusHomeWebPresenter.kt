/*
 * Presents a web home page inside a WebView and connects it to native payment, authorization,
 * stories, navigation and state-sharing code. attachView loads the page once, and JSON from the
 * page's script interface goes through onMessageReceived into the inner messages handler, whose
 * handle* overrides pass each message to a collaborator. Outgoing messages go to the attached view
 * through sendJsonMessage, while the wallet and bank senders write through messageBuffer, which is
 * paused, resumed and cleared with the presenter's lifecycle. The isReady flag stays false until
 * the page sends Ready, and until then main-frame load errors replace the content with an error
 * screen. The pay button facade and host pay provider are lazy and capture the view that is
 * attached when they are first built, so they must not be touched before a view is attached.
 */
package com.yandex.plus.home.webview.home

import com.yandex.plus.core.account.UserState as AccountState
import action.NavigationAction
import android.net.Uri
import android.os.Handler
import android.os.Looper
import bankstate.BankStateSender
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.config.Environment
import com.yandex.plus.core.data.common.Balance
import com.yandex.plus.core.paytrace.PlusPayTraceImpl
import com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.ButtonType
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.PurchaseType
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.Source
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.api.config.OpenPlusSubscriptionAction
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.webview.PlusWebViewBridge
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.bridge.BasePlusWebMessagesHandler
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.home.webview.bridge.UpdateTargetHandler
import com.yandex.plus.home.webview.bridge.toStatPurchaseType
import converter.ActionConverter
import counter.PlusCounterInteractor
import diagnostic.AuthDiagnostic
import diagnostic.WebMessagesDiagnostic
import facade.PlusFacade
import homeconfig.HomeConfigurationInteractor
import homeevent.WebHomeEvent
import homeview.HomeActions
import homeview.PlusHomeWebView
import hostpay.HostPayListener
import hostpay.HostPayProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import launchparams.PlusHomeLaunchParams
import localsettings.LocalSettingCallback
import mvp.BasePresenter
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import paybutton.PayButtonConfig
import paybutton.PayButtonFacade
import paybutton.PayButtonFacadeFactory
import paymentstat.PaymentFlowStat
import paytrace.PlusPayTraceProvider
import purchase.PurchaseConfig
import purchase.PurchaseController
import purchaseresult.PurchaseResultEmitter
import reporter.WebHomeEventReporter
import com.yandex.plus.ui.core.gradient.ResourcesProvider
import router.ActionRouter
import router.StoriesNavigator
import sdkdata.PlusSdkData
import settingsmodel.SdkSetting
import com.yandex.plus.core.utils.SslErrorResolver
import statesender.StateSenderFactory
import com.yandex.plus.core.state.UpdateTargetNotifier
import updatetarget.UpdateTargetReporter
import urlsecurity.UrlSecurityChecker
import walletstate.WalletStateSender
import webpolicy.WebViewPolicy
import webstat.WebEventSender
import webstat.WebViewStat
import webstate.MessageBuffer
import com.yandex.plus.home.webview.WebViewErrorListener
import webviewdiagnostic.WebViewDiagnostic
import uricreator.WebViewUriCreator

/**
 * defaultDispatcher is used only to build payTrace. authorizationInteractor and urlSecurityChecker
 * go only into webAuthBridge. pageId and pageTag are exposed to callers and are not read here.
 */
internal class PlusHomeWebPresenter(
    private val launchParams: PlusHomeLaunchParams,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    defaultDispatcher: CoroutineDispatcher,
    private val storiesNavigator: StoriesNavigator,
    private val messagesAdapter: MessagesAdapter,
    private val localSettingCallback: LocalSettingCallback,
    private val changeSettingsInteractor: ChangePlusSettingsInteractor,
    private val homeActions: HomeActions,
    private val plusFacade: PlusFacade,
    private val webViewDiagnostic: WebViewDiagnostic,
    private val webMessagesDiagnostic: WebMessagesDiagnostic,
    private val authDiagnostic: AuthDiagnostic,
    private val webEventSender: WebEventSender,
    private val getSelectedCardId: () -> String?,
    private val accountStateFlow: StateFlow<AccountState?>,
    authorizationInteractor: AuthorizationInteractor,
    private val viewLoadingBenchmark: ViewLoadingBenchmark,
    private val purchaseController: PurchaseController,
    private val plusCounterInteractor: PlusCounterInteractor,
    private val eventReporter: WebHomeEventReporter,
    private val purchaseReporter: PlusWebHomePurchaseReporter,
    private val webViewMessageReceiver: WebViewMessageReceiver,
    private val webViewBridge: PlusWebViewBridge,
    private val webViewUriCreator: WebViewUriCreator,
    private val payPlusSettings: PurchaseConfig.PayPlusSettings,
    private val environment: Environment,
    private val webViewStat: WebViewStat,
    private val paymentFlowStat: PaymentFlowStat,
    private val payButtonDiagnostic: PlusPayButtonDiagnostic,
    private val sessionId: String,
    private val purchaseResultEmitter: PurchaseResultEmitter,
    private val stateSenderFactory: StateSenderFactory,
    private val actionRouter: ActionRouter,
    private val stringActionConverter: ActionConverter<String, NavigationAction>,
    private val openUriActionConverter: ActionConverter<OutMessage.OpenUrl, NavigationAction>,
    private val openSmartActionConverter: ActionConverter<OutMessage.OpenSmart, NavigationAction>,
    private val openNativeSharingActionConverter: ActionConverter<OutMessage.OpenNativeSharing, NavigationAction>,
    private val nativePaymentController: NativePaymentController,
    private val inAppPaymentController: InAppPaymentController,
    private val loadTimeoutMs: Boolean,
    val pageId: Long,
    val pageTag: String,
    private val pageUrl: String,
    private val updateTargetNotifier: UpdateTargetNotifier,
    private val updateTargetReporter: UpdateTargetReporter,
    private val resourcesProvider: ResourcesProvider,
    private val payButtonFacadeFactory: PayButtonFacadeFactory,
    private val homeConfigurationInteractor: HomeConfigurationInteractor,
    private val inMessageLoggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    private val webViewPolicy: WebViewPolicy,
    private val sslErrorResolver: SslErrorResolver,
    urlSecurityChecker: UrlSecurityChecker
) : BasePresenter<PlusHomeWebView>(
    // No-op view implementation handed to the base presenter
    object : PlusHomeWebView {

        override fun dismiss() = Unit

        override fun showError(title: String?) = Unit

        override fun showSslErrorDialog() = Unit

        override fun hidePayButtonLoading() = Unit

        override fun sendJsonEvent(jsonEventString: String) = Unit

        override fun showPayButton(payButtonConfig: PayButtonConfig) = Unit

        override fun showPayError(payError: PayError) = Unit

        override fun showPurchaseSuccess() = Unit

        override fun hidePayButton() = Unit

        override fun showContent() = Unit

        override fun showServiceInfo(title: String?) = Unit

        override fun loadUrl(url: String, headers: Map<String, String>?) = Unit

        override fun showPayButtonLoading() = Unit
    },
    mainDispatcher
), PlusHomeJSInterface.MessagesListener, WebViewErrorListener, HostPayListener {

    // Set on the first attachView and never cleared, so a non-null value means the page has
    // already been requested.
    private var cachedUri: Uri? = null
    // Source of balance, which stays null while this is null. It also appears in the lifecycle
    // logs.
    private var cachedSdkData: PlusSdkData? = null
    private var isNavigating = false
    // Runnable on the main-looper handler that cancelPendingRunnable removes. It is cancelled on
    // Ready, on every load error and on detach, so it cannot fire after any of these.
    private var pendingRunnable: Runnable? = null
    // Becomes true only in handleReadyMessage and is never reset here. While false, sendToWebView
    // treats its text as a failed page load.
    private var isReady: Boolean = false

    // Created on first use and bound to the main looper. In this class it only removes
    // pendingRunnable.
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    // Shared by the wallet and bank state senders. Lifecycle calls pause, resume and clear it, and
    // the page's ReadyForMessaging and Ready messages reach it through the handler.
    private val messageBuffer = MessageBuffer()

    // Lazy, so the sender lambdas below can refer to it during construction and reach it only when
    // they actually send.
    private val messagesHandler: PlusHomeWebMessagesHandler by lazy {
        PlusHomeWebMessagesHandler()
    }

    private val updateTargetHandler: UpdateTargetHandler by lazy {
        UpdateTargetHandler(updateTargetNotifier) { updateTargetHandler() }
    }

    // Built eagerly at construction. currentHost is the full string of a freshly created page URI,
    // not only its host. The bridge is paused, resumed and detached together with the presenter,
    // and it also supplies the host pay provider's authorization request.
    private val webAuthBridge = WebAuthBridge(
        urlSecurityChecker = urlSecurityChecker,
        webViewMessageSender = this,
        currentHost = webViewUriCreator.createUri().toString(),
        authorizationInteractor = authorizationInteractor,
        accountStateFlow = accountStateFlow,
        authDiagnostic = authDiagnostic,
        stringActionConverter = stringActionConverter,
        actionRouter = actionRouter,
        dispatcher = mainDispatcher
    )

    // The factory may return null. In that case wallet state requests go to
    // handleStateRequestFallback and received wallet states are dropped.
    private val walletStateSender: WalletStateSender? =
        stateSenderFactory.createWalletStateSender(messageBuffer) { message ->
            messagesHandler.sendMessage(message)
        }

    // Lazy, so the first bank message of any kind creates it. Like the wallet sender it may be
    // null and writes through messageBuffer.
    private val bankStateSender: BankStateSender? by lazy {
        stateSenderFactory.createBankStateSender(messageBuffer) { message ->
            messagesHandler.sendMessage(message)
        }
    }

    // The cast throws ClassCastException if the provider returns a different PlusPayTrace
    // implementation.
    private val payTrace: PlusPayTraceImpl = PlusPayTraceProvider.Default.create(defaultDispatcher) as PlusPayTraceImpl

    // Each viewStateOrThrow::x is a bound reference, so the receiver is evaluated once, when the
    // facade is built. The facade therefore needs an attached view on first use and keeps calling
    // that same view afterwards. hostPayProvider is passed as a lambda because its own
    // updatePayButton reads payButtonFacade, and deferring it avoids a lazy initialisation loop.
    val payButtonFacade: PayButtonFacade by lazy {
         payButtonFacadeFactory.create(
             sessionId = sessionId,
             targetId = "plus_home",
             source = Source.HOME,
             sendMessage = messagesHandler::sendMessage,
             showPayButton = viewStateOrThrow::showPayButton,
             hidePayButton = viewStateOrThrow::hidePayButton,
             showPayError = viewStateOrThrow::showPayError,
             showLoading = viewStateOrThrow::showPayButtonLoading,
             actionRouter = actionRouter,
             trace = payTrace,
             hostPayProvider = { hostPayProvider },
             hideLoading = viewStateOrThrow::hidePayButtonLoading
         )
    }

    // Its updatePayButton asks the facade for the home's subscription again, building the facade if needed.
    // handleReadyMessage forces its creation.
    private val hostPayProvider: HostPayProvider by lazy {
        HostPayProvider(
            bundle = launchParams.bundle,
            payPlusSettings = payPlusSettings,
            sendMessage = messagesHandler::sendMessage,
            requestAuthorization = webAuthBridge::requestAuthorization,
            onPurchaseSuccess = viewStateOrThrow::showPurchaseSuccess,
            sessionId = sessionId,
            updatePayButton = { payButtonFacade.startReceiveHomeSubscription(null, null) },
            paymentFlowStat = paymentFlowStat,
            source = Source.HOME,
            payButtonDiagnostic = payButtonDiagnostic,
            checkBalance = loadTimeoutMs,
        )
    }

    // First entry of plusState's balances. It is null when there is no SDK data, no plus state or
    // an empty list.
    val balance: Balance?
        get() = cachedSdkData?.plusState?.balances?.firstOrNull()

    init {
        PlusSdkLogger.info(PlusLogTag.UI, "init() bundle=$launchParams")
    }

    // A setting with a null id is reported with an empty string id. The amount is null while
    // balance is null.
    private fun reportSettingChanged(setting: SdkSetting) {
        PlusSdkLogger.info(PlusLogTag.UI, "reportSettingChanged() setting=$setting")
        eventReporter.report(
            WebHomeEvent.SettingChanged(
                setting.id ?: "",
                setting.value,
                balance?.amount,
                eventReporter.sessionId
            )
        )
    }

    // Does nothing when no runnable is pending. Clearing the field keeps later calls from removing
    // an old callback again.
    fun cancelPendingRunnable() {
        pendingRunnable?.let {
            handler.removeCallbacks(it)
            pendingRunnable = null
        }
    }

    // Handles load-error text and does not talk to the page. It always logs the text and cancels
    // the pending runnable. Only before Ready does it also mark the benchmark as failed, show the
    // text as the error title and report a loading error. For example, connection error code -2
    // shows "connection error, error code = -2". After Ready it only logs and cancels.
    fun sendToWebView(script: String) {
        if (isReady.not()) {
            viewLoadingBenchmark.onLoadingError()
        }

        PlusSdkLogger.error(PlusLogTag.UI, script, null)
        cancelPendingRunnable()
        if (!isReady) {
            viewStateOrThrow.showError(script)
            webViewStat.reportLoadingError(sessionId)
        }
    }

    // The raw JSON string is passed to the messages handler unparsed.
    override fun onMessageReceived(jsonMessage: String) {
        PlusSdkLogger.debug(PlusLogTag.UI, "onMessage() jsonMessage=$jsonMessage")
        messagesHandler.onMessage(jsonMessage)
    }

    // The page is loaded into the first view attached, as the signed-in user's (their OAuth token in the request);
    // a view attached again keeps the page it has.
    override fun attachView(view: PlusHomeWebView) {
        super.attachView(view)
        if (cachedUri == null) {
            val uri = webViewUriCreator.createUri().also { cachedUri = it }
            val token = accountStateFlow.value?.tokenOrNull()
            view.loadUrl(uri.toString(), token?.let { mapOf("Authorization" to "OAuth $it") })
        }
    }

    // Drops whatever messageBuffer holds and stops the pending runnable before detaching the auth
    // bridge. cachedUri is kept, so a later attach does not reload the page.
    override fun detachView() {
        super.detachView()
        messageBuffer.clear()
        cancelPendingRunnable()
        PlusSdkLogger.info(PlusLogTag.UI, "detachView() cachedSdkData=$cachedSdkData")
        webAuthBridge.detach()
    }

    // Errors from subframes or subresources go only to diagnostics. Only a main-frame failure
    // counts as a page load error.
    override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) {
        webViewDiagnostic.reportReceivedError(isMainFrame, url, method, code, description)
        if (isMainFrame) {
            sendToWebView("connection error, error code = %d".format(code))
        }
    }

    // In the TESTING environment the SSL dialog is shown in addition to the normal load-error
    // handling, not instead of it.
    override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) {
        webViewDiagnostic.reportSslError(isMainFrame, url, method, code, description)
        if (isMainFrame) {
            if (environment == Environment.TESTING) {
                viewStateOrThrow.showSslErrorDialog()
            }
            sendToWebView("ssl error")
        }
    }

    // A main-frame 404 becomes "http error, status code = 404".
    override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) {
        webViewDiagnostic.reportHttpError(isMainFrame, url, method, code, description)
        if (isMainFrame) {
            sendToWebView("http error, status code = %d".format(code))
        }
    }

    // The auth bridge is paused before the message buffer. onResume resumes them in the same
    // order.
    override fun onPause() {
        PlusSdkLogger.info(PlusLogTag.UI, "onPause() cachedSdkData=$cachedSdkData")
        webAuthBridge.pause()
        messageBuffer.pause()
    }

    override fun onResume() {
        PlusSdkLogger.info(PlusLogTag.UI, "onResume() cachedSdkData=$cachedSdkData")
        webAuthBridge.resume()
        messageBuffer.resume()
    }

    // The three HostPayListener callbacks go straight to the facade, and the first of them builds
    // it if needed.
    override fun onPaymentCompleted() {
        payButtonFacade.onPaymentCompleted()
    }

    override fun onPaymentCancelled() {
        payButtonFacade.onPaymentCancelled()
    }

    override fun onClose() {
        payButtonFacade.onClose()
    }

    // Inner, so it reads the presenter's dependencies and its view. hasTimer is false, and
    // mainScopeProvider hands out the presenter's mainScope.
    inner class PlusHomeWebMessagesHandler : BasePlusWebMessagesHandler(
        dispatcher = mainDispatcher,
        ioDispatcher = ioDispatcher,
        messagesAdapter = messagesAdapter,
        localSettingsCallback = localSettingCallback,
        changePlusSettingsInteractor = changeSettingsInteractor,
        plusFacade = plusFacade,
        webViewDiagnostic = webViewDiagnostic,
        webViewMessageDiagnostic = webMessagesDiagnostic,
        webEventSender = webEventSender,
        selectedCardIdProvider = getSelectedCardId,
        hasTimer = false,
        eventReporter = eventReporter,
        webViewStat = webViewStat,
        sessionId = sessionId,
        purchaseResultEmitter = purchaseResultEmitter,
        actionRouter = actionRouter,
        openUrlMessageActionConverter = openUriActionConverter,
        updateTargetReporter = updateTargetReporter,
        messageLoggingRules = inMessageLoggingRulesEvaluator,
        mainScopeProvider = ::mainScope,
        nativePaymentFacade = nativePaymentController,
        nativeBnplFacade = inAppPaymentController,
    ) {

        /**
         * Outgoing JSON goes to whichever view viewStateOrThrow returns at the moment of the call.
         */
        override fun sendJsonMessage(jsonEventString: String) {
            viewStateOrThrow.sendJsonEvent(jsonEventString)
        }

        override fun onDismiss() {
            PlusSdkLogger.debug(PlusLogTag.JS, "onDismiss()")
            viewStateOrThrow.dismiss()
        }

        override fun handlePurchaseProductRequest(outMessage: OutMessage.PurchaseProductRequest) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handlePurchaseProductRequest() outMessage=$outMessage")
            payButtonFacade.onPurchaseProductRequest(outMessage)
        }

        /**
         * Converted to a navigation action and routed in mainScope with the web-view message
         * reason. The native sharing handler follows the same path.
         */
        override fun handleOpenSmart(outMessage: OutMessage.OpenSmart) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleOpenSmart() outMessage=$outMessage")

            val action = openSmartActionConverter.convert(outMessage)
            actionRouter.route(action, NavigationReason.WEBVIEW_JS_MESSAGE, mainScope)
        }

        override fun handleSendBroadcastEvent(outMessage: OutMessage.SendBroadcastEvent) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleSendBroadcastEvent() outMessage=$outMessage")

            // The forward runs in a coroutine on the main scope, so this handler returns before
            // the receiver has the message.
            mainScopeProvider.invoke().launch {
                webViewMessageReceiver.sendWebViewMessage(outMessage)
            }
        }

        override fun handleOpenNativeSharingMessage(outMessage: OutMessage.OpenNativeSharing) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleOpenNativeSharingMessage() outMessage=$outMessage")
            val action = openNativeSharingActionConverter.convert(outMessage)
            actionRouter.route(action, NavigationReason.WEBVIEW_JS_MESSAGE, mainScope)
        }

        /**
         * The message content is not used. It only asks the facade for the home subscription with
         * no arguments.
         */
        override fun handleShowPurchaseButton(outMessage: OutMessage.ShowPurchaseButton) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleShowPurchaseButton() outMessage=$outMessage")
            payButtonFacade.startReceiveHomeSubscription(null, null)
        }

        override fun handleReadyForMessagingMessage(outMessage: OutMessage.ReadyForMessaging) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleReadyForMessagingMessage() outMessage=$outMessage")

            messageBuffer.onReadyForMessaging()
        }

        override fun handleBankStateRequest(outMessage: OutMessage.BankStateRequest) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleBankStateRequest() outMessage=$outMessage")

            // The fallback runs whenever the whole left-hand expression is null, which includes
            // the case where the factory gave no bank sender.
            bankStateSender?.onStateRequested(outMessage) ?: handleStateRequestFallback(outMessage)
        }

        override fun handlePurchaseButtonShown(outMessage: OutMessage.PurchaseButtonShown) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handlePurchaseButtonShown() outMessage=$outMessage")
            // Purchase types that have no stat mapping are ignored.
            outMessage.purchaseType.toStatPurchaseType()?.let {
                payButtonFacade.onPurchaseButtonShown(
                    purchaseType = it
                )
            }
        }

        override fun handleCloseCurrentWebViewMessage(outMessage: OutMessage.CloseCurrentWebView) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleCloseCurrentWebViewMessage() outMessage=$outMessage")
            viewStateOrThrow.dismiss()
        }

        /**
         * Records a web purchase success first, with the product id as target id, an empty target
         * list and closeOnSuccess false. The base class then handles the message.
         */
        override fun handleUserBoughtSubscriptionMessage(outMessage: OutMessage.UserBoughtSubscription) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleUserBoughtSubscriptionMessage() outMessage=$outMessage")
            paymentFlowStat.reportPurchaseSuccess(
                source = Source.HOME,
                purchaseInitialState = PurchaseType.WEB,
                buttonType = ButtonType.WEB,
                targetId = outMessage.productId,
                target = emptyList(),
                closeOnSuccess = false
            )
            super.handleUserBoughtSubscriptionMessage(outMessage)
        }

        override fun handleShowServiceInfo(outMessage: OutMessage.ShowServiceInfo) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleShowServiceInfo() outMessage=$outMessage")
            viewStateOrThrow.showServiceInfo(outMessage.message)
        }

        /**
         * The facade hears about the tap before the host's home actions.
         */
        override fun handleUserTappedSubscription(outMessage: OutMessage.UserTappedSubscription) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleUserTappedSubscription() outMessage=$outMessage")
            payButtonFacade.onSubscriptionTapped()
            homeActions.onUserTappedSubscription()
        }

        override fun handleOpenStoriesListMessage(outMessage: OutMessage.OpenStoriesList) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleOpenStoriesListMessage() outMessage=$outMessage")

            // Uses the launch target id, not anything from the message. openStories below does the
            // same.
            storiesNavigator.openStoriesList(
                story = outMessage.urls,
                sessionId = sessionId,
                targetId = launchParams.targetId,
                reason = NavigationReason.WEBVIEW_JS_MESSAGE
            )
        }

        override fun handleOpenStoriesMessage(outMessage: OutMessage.OpenStories) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleOpenStoriesMessage() outMessage=$outMessage")

            storiesNavigator.openStories(
                storiesId = outMessage.url,
                storyId = outMessage.storyId,
                sessionId = sessionId,
                targetId = launchParams.targetId,
                reason = NavigationReason.WEBVIEW_JS_MESSAGE
            )
        }

        override fun handleWalletStateReceived(outMessage: OutMessage.WalletStateReceived) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleWalletStateReceived() outMessage=$outMessage")
            // Dropped when no wallet sender was created.
            walletStateSender?.onStateReceived(outMessage)
        }

        override fun handleNeedAuthorizationMessage(outMessage: OutMessage.NeedAuthorization) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleNeedAuthorizationMessage() outMessage=$outMessage")
            // Receives the facade's onPaymentCancelled and a block that restarts the home
            // subscription request. Building the bound reference creates the facade if it does not
            // exist yet.
            webAuthBridge.authorize(outMessage, payButtonFacade::onPaymentCancelled) { payButtonFacade.startReceiveHomeSubscription(null, null) }
        }

        override fun handleWalletStateRequest(outMessage: OutMessage.WalletStateRequest) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleWalletStateRequest() outMessage=$outMessage")

            walletStateSender?.onStateRequested(outMessage) ?: handleStateRequestFallback(outMessage)
        }

        /**
         * Order matters here. The pending runnable is cancelled and the content shown first. Then
         * isReady is set, so later load errors no longer show an error screen. The subscription
         * action is reset to NONE, the buffer is told the page is ready and the facade learns
         * about it last. hasPlusCard is true when any selected card id exists.
         */
        override fun handleReadyMessage(outMessage: OutMessage.Ready) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleReadyMessage() outMessage=$outMessage")
            cancelPendingRunnable()
            viewStateOrThrow.showContent()

            val hasPlusCard = getSelectedCardId() != null
            eventReporter.report(WebHomeEvent.Ready(balance?.amount, hasPlusCard, eventReporter.sessionId))

            // Forces the lazy host pay provider to be created
            hostPayProvider
            // Built before isReady is set. Its bound reference to showPurchaseSuccess captures the
            // view attached at this moment.
            isReady = true
            purchaseController.openSubscriptionAction.value = OpenPlusSubscriptionAction.NONE
            messageBuffer.onReady()

            payButtonFacade.onWebViewReady()
        }

        /**
         * Unlike load errors, this shows the error whatever isReady is, after the base handling.
         */
        override fun handleCriticalError(outMessage: OutMessage.CriticalError) {
            super.handleCriticalError(outMessage)
            viewStateOrThrow.showError(outMessage.message)
        }

        override fun handleBankParamsUpdate(outMessage: OutMessage.BankParamsUpdate) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleBankParamsUpdate() outMessage=$outMessage")

            // Ignored when there is no bank sender, but reading bankStateSender here still runs
            // its lazy creation.
            bankStateSender?.bankParams?.updateBankData(outMessage.requestParams)
        }

        override fun handleNeedLogoutMessage(outMessage: OutMessage.LogoutRequest) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleNeedLogoutMessage() outMessage=$outMessage")
            // The auth bridge reports whether it processed the logout, and that flag is passed
            // back with the original message.
            webAuthBridge.logout(outMessage) { logoutWasProcessed ->
                webViewBridge.onLogout(outMessage, logoutWasProcessed)
            }
        }

        override fun handleBankStateReceived(outMessage: OutMessage.BankStateReceived) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleBankStateReceived() outMessage=$outMessage")

            bankStateSender?.onStateReceived(outMessage)
        }

        override fun handleGetProductsRequest(outMessage: OutMessage.GetProductsRequest) {
            PlusSdkLogger.debug(PlusLogTag.JS, "handleGetProductsRequest() outMessage=$outMessage")
            // Products are requested by the message's trackId.
            payButtonFacade.requestProducts(outMessage.trackId)
        }
    }
}
