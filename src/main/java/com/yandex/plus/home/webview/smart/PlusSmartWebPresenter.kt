/*
 * A presenter that the base WebPagePresenter drives: it gets the page's address maker, the
 * authorization, webMessageHandler's parser, the event sender, the loading timeout and the main
 * dispatcher. The subclass only supplies two hooks. broadcastMessages is the flow of messages sent
 * back into the page, and handlePageMessage takes each message the page sends once the parser has
 * made an OutMessage of it. webMessageHandler sits on both paths: it parses incoming messages,
 * serializes outgoing ones and broadcasts the page's own events.
 */
package com.yandex.plus.home.webview.smart

import action.NavigationAction
import analyticsparams.AnalyticsSource
import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.webview.WebMessageHandler
import com.yandex.plus.home.webview.SubscribeOnWebViewMessageUseCase
import com.yandex.plus.home.webview.WebPagePresenter
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage
import converter.ActionConverter
import counter.PlusCounterInteractor
import diagnostic.WebMessagesDiagnostic
import com.yandex.plus.home.settings.domain.SettingsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import purchase.PurchaseConfig
import router.StoriesNavigator
import sdk.PlusSdkDependencies
import serviceinfo.DeviceIds
import uricreator.WebViewUriCreator
import webstat.WebEventSender
import webviewdiagnostic.WebViewDiagnostic

/** Drives a "smart" page ([WebPagePresenter]); it also opens the stories the page asks for and hands on its broadcast events; those broadcast to its screen id come to it. */
internal class PlusSmartWebPresenter(
    deviceInfo: DeviceIds?,
    private val url: String,
    authorizationInteractor: AuthorizationInteractor,
    benchmarkTracker: ViewLoadingBenchmark,
    mainDispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
    messagesAdapter: MessagesAdapter,
    plusSettingsRepository: SettingsRepository,
    changeSettingsInteractor: ChangePlusSettingsInteractor,
    webConfig: PlusSdkDependencies.WebViewConfig?,
    storiesNavigator: StoriesNavigator,
    startData: WebViewUriCreator,
    stringUrlMapper: ActionConverter<String, NavigationAction>,
    openUrlMapper: ActionConverter<OutMessage.OpenUrl, NavigationAction>,
    openSmartMapper: ActionConverter<OutMessage.OpenSmart, NavigationAction>,
    openNativeSharingMapper: ActionConverter<OutMessage.OpenNativeSharing, NavigationAction>,
    experimentsProvider: () -> PlusSdkFlags,
    analyticsSource: AnalyticsSource,
    private val messageReceiver: WebViewMessageReceiver,
    private val webStoriesRouter: StoriesNavigator,
    counterReporter: PlusCounterInteractor,
    counterStorage: PlusCounterInteractor,
    metricsReporter: WebEventSender,
    diagnosticsLogger: WebViewDiagnostic,
    private val webMessageHandler: WebMessageHandler,
    private val screenId: String,
    paymentFlags: PurchaseConfig.PayPlusSettings,
    diagnosticsReporter: WebMessagesDiagnostic,
    private val from: String,
    loadingTimeout: Long,
    loggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    accountFlow: StateFlow<UserState?>,
    webCacheCleaner: Any?,
    webViewSourceProvider: Any?,
) : WebPagePresenter(startData, authorizationInteractor, webMessageHandler::parse, metricsReporter, loadingTimeout, mainDispatcher) {

    // The getter builds a new use case and flow on every read, so each collector gets its own
    // subscription to messageReceiver for screenId. The flow is never null here, so every smart
    // page gets broadcasts.
    override val broadcastMessages: Flow<String?>
        get() = SubscribeOnWebViewMessageUseCase(webMessageHandler::serialize)(messageReceiver, screenId)

    // Both story navigations pass WEBVIEW_JS_MESSAGE as the reason, along with the presenter's
    // from and screenId, so the story screen knows which page opened it. The method suspends while
    // the navigator call runs. Message kinds that are not listed do nothing in this method.
    override suspend fun handlePageMessage(message: OutMessage) {
        val reason = NavigationReason.WEBVIEW_JS_MESSAGE
        when (message) {
            is OutMessage.OpenStories -> webStoriesRouter.openStories(message.url, message.storyId, from, screenId, reason)
            is OutMessage.OpenStoriesList -> webStoriesRouter.openStoriesList(message.urls, from, screenId, reason)
            is OutMessage.SendBroadcastEvent -> webMessageHandler.broadcast(message)
            else -> Unit
        }
    }
}
