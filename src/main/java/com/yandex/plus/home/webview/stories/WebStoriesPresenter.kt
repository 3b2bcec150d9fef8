/*
 * A presenter for one story page, driven by the base WebPagePresenter. The base gets storyUri, the
 * authorization, messagesHandler's parser, the event sender, sdkFlags as its time limit and the
 * main dispatcher. This class only fills in the two hooks: broadcastMessages, the flow of messages
 * pushed into the page, and handlePageMessage, which receives each parsed OutMessage. Navigation
 * does not go through a stories navigator; the two converters turn a message into a
 * NavigationAction, and hostMessageHandler routes it in the base presenter's scope.
 */
package com.yandex.plus.home.webview.stories

import action.NavigationAction
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.state.UpdateTargetNotifier
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.webview.WebMessageHandler
import com.yandex.plus.home.webview.SubscribeOnWebViewMessageUseCase
import com.yandex.plus.home.webview.WebPagePresenter
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.ui.core.gradient.ResourcesProvider
import converter.ActionConverter
import diagnostic.AuthDiagnostic
import diagnostic.WebMessagesDiagnostic
import facade.PlusSdkInfo
import com.yandex.plus.home.settings.domain.SettingsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import paymentstat.PaymentFlowStat
import purchase.PurchaseConfig
import purchaseresult.PurchaseResultEmitter
import router.ActionRouter
import security.PlusLoadingState
import stories.StoryEventListener
import stories.WebStoriesParams
import storypayment.StoriesPaymentHandler
import tasks.TaskExecutor
import updatetarget.UpdateTargetReporter
import uricreator.WebViewUriCreator
import webstat.WebEventSender
import webstat.WebViewStat
import webviewdiagnostic.WebViewDiagnostic

/**
 * Drives a story page ([WebPagePresenter], waiting [sdkFlags] ms for READY): it also closes the stories when the
 * page asks (CLOSE_STORIES), opens the links and smart pages it asks for through the host's router, and hands on
 * its broadcast events; the events broadcast to its story id come to it.
 */
internal class WebStoriesPresenter(
    params: WebStoriesParams,
    mainDispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
    defaultDispatcher: CoroutineDispatcher,
    messagesAdapter: MessagesAdapter,
    settingCallback: SettingsRepository,
    changeSettingsInteractor: ChangePlusSettingsInteractor,
    plusFacade: PlusSdkInfo,
    webViewDiagnostic: WebViewDiagnostic,
    webMessagesDiagnostic: WebMessagesDiagnostic,
    authDiagnostic: AuthDiagnostic,
    webEventSender: WebEventSender,
    getSelectedCardId: () -> String?,
    authorizationInteractor: AuthorizationInteractor,
    benchmarkProvider: ViewLoadingBenchmark,
    taskExecutor: TaskExecutor,
    private val receiver: WebViewMessageReceiver,
    private val messagesHandler: WebMessageHandler,
    storyUri: WebViewUriCreator,
    private val eventListener: StoryEventListener,
    storiesWebViewStat: WebViewStat,
    paymentFlowStat: PaymentFlowStat,
    initFrom: String,
    payButtonDiagnostic: PlusPayButtonDiagnostic,
    payButtonAnalytics: PurchaseResultEmitter,
    private val hostMessageHandler: ActionRouter,
    stringMessageHandler: ActionConverter<String, NavigationAction>,
    private val openUrlHandler: ActionConverter<OutMessage.OpenUrl, NavigationAction>,
    private val openSmartHandler: ActionConverter<OutMessage.OpenSmart, NavigationAction>,
    private val storyId: String?,
    nativePaymentController: NativePaymentController,
    inAppPaymentController: InAppPaymentController,
    homePaymentConfig: PurchaseConfig.PayPlusSettings?,
    onNativePaySuccess: () -> Unit,
    onHostPaySuccess: () -> Unit,
    sdkFlags: Long,
    plusPaymentParamsJson: String?,
    extraOptions: String?,
    updateTargetReporter: UpdateTargetReporter,
    updateTargetNotifier: UpdateTargetNotifier,
    resourcesProvider: ResourcesProvider,
    paymentHandler: StoriesPaymentHandler,
    inMessageLoggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    accountStateFlow: StateFlow<UserState>,
    sslErrorResolver: SslErrorResolver,
    urlSecurityChecker: PlusLoadingState,
) : WebPagePresenter(storyUri, authorizationInteractor, messagesHandler::parse, webEventSender, sdkFlags, mainDispatcher) {

    // Null when storyId is null, so a story without an id gets no broadcasts. Otherwise the getter
    // builds a new flow, keyed by the story id, on every read.
    override val broadcastMessages: Flow<String?>?
        get() = storyId?.let { SubscribeOnWebViewMessageUseCase(messagesHandler::serialize)(receiver, it) }

    // For OpenUrl and OpenSmart, the matching converter runs first, and the action it returns is
    // routed with WEBVIEW_JS_MESSAGE in the base's scope. For example, OpenUrl goes through
    // openUrlHandler.convert and then hostMessageHandler.route. CloseStories only tells
    // eventListener. Any kind not listed here does nothing in this method.
    override suspend fun handlePageMessage(message: OutMessage) {
        val reason = NavigationReason.WEBVIEW_JS_MESSAGE
        when (message) {
            is OutMessage.CloseStories -> eventListener.onCloseStories()
            is OutMessage.OpenUrl -> hostMessageHandler.route(openUrlHandler.convert(message), reason, scope)
            is OutMessage.OpenSmart -> hostMessageHandler.route(openSmartHandler.convert(message), reason, scope)
            is OutMessage.SendBroadcastEvent -> messagesHandler.broadcast(message)
            else -> Unit
        }
    }
}
