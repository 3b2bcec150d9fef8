/*
 * Builds and holds the SDK's analytics and diagnostic objects, and keeps an analytics sink in step
 * with the SDK state while any SDK component is alive. The constructor takes factory lambdas and
 * not ready objects, so nothing is built until it is first read. Most stat objects sit on the
 * shared `analytics` and most diagnostic objects on the shared `diagnostic`. A few senders go
 * straight to `eventReporter`. The init block listens to component lifecycle events. It starts a
 * state collection when the first component is created and cancels it when the last one is
 * destroyed.
 */
package com.yandex.plus.home.api

import badge.BadgeDiagnostic
import bubble.CommunicationBubbleStat
import com.yandex.plus.ui.core.gradient.CashbackColors
import com.yandex.plus.core.analytics.AnalyticsReporter
import com.yandex.plus.core.analytics.AnalyticsSink
import com.yandex.plus.core.analytics.CommunicationFullScreenInfoBinding
import com.yandex.plus.core.analytics.ErrorReporter
import reporting.EventReporter
import com.yandex.plus.home.analytics.MetricaWebEventSender
import com.yandex.plus.home.analytics.diagnostic.messaging.MessagesSource
import com.yandex.plus.home.analytics.diagnostic.webview.WebViewSource
import com.yandex.plus.home.analytics.evgen.EvgenAnalyticsTrackerImpl
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.common.utils.cancelScope
import com.yandex.plus.home.common.utils.collectInScope
import dailyview.DailyViewStat
import dailywidget.DailyWidgetDiagnostic
import diagnostic.DiagnosticEventTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import messages.AuthDiagnostic
import diagnostic.WebMessagesDiagnostic as MessagesAnalytics
import diagnostic.AuthDiagnostic as MessagesDiagnostic
import messages.WebMessagesDiagnostic
import panel.Logger
import panelview.PanelViewStat
import paymentstat.PaymentFlowStat as ActionPresenterFactory
import payment.PayAuthorizationStat
import payment.PayButtonAnalytics
import payment.PayButtonDiagnostic
import payment.PayButtonStat
import payment.PaymentFlowStat
import profile.avatarUrl
import redalerts.RedAlertReporter
import sdk.AnalyticsDependencies
import sdk.EventReporterProxy
import sdk.SdkComponentLifecycleEventFlowHolder
import com.yandex.plus.home.analytics.evgen.AnalyticsGlobalParamsProvider
import com.yandex.plus.home.analytics.evgen.DiagnosticGlobalParamsProvider
import com.yandex.plus.home.analytics.evgen.EvgenAnalytics
import com.yandex.plus.home.analytics.evgen.EvgenDiagnostic
import com.yandex.payment.sdk.ui.view.ViewCreator
import viewstat.BadgeViewStat
import viewstat.HomeWebViewStat
import viewstat.PlaqueViewStat
import viewstat.SimpleWebViewStat
import viewstat.SmartWebViewStat
import viewstat.StoriesWebViewStat
import webstat.WebEventSender
import webview.SystemWebViewDiagnostic
import webviewdiagnostic.WebViewDiagnostic as WebViewAnalytics
import webview.WebViewDiagnostic

/**
 * Each provider lambda is called only when the lazy property that uses it is first read.
 * `getAnalyticsGlobalParamsProvider` is the exception: it is called once for `analytics` and once
 * again for `payButtonAnalytics`.
 */
internal class PlusAnalyticsComponent(
    private val dependencies: AnalyticsDependencies,
    getAnalyticsGlobalParamsProvider: () -> AnalyticsGlobalParamsProvider,
    getDiagnosticGlobalParamsProvider: () -> DiagnosticGlobalParamsProvider,
    analyticsSinkProvider: () -> AnalyticsSink?,
    fullScreenInfoProvider: () -> CommunicationFullScreenInfoBinding?,
    errorReporterProvider: () -> AnalyticsReporter,
    sdkComponentLifecycleEventFlowHolder: SdkComponentLifecycleEventFlowHolder,
    ioDispatcher: CoroutineDispatcher,
) {

    /**
     * `EventReporterProxy` gets the `eventReporter` getter as a reference, not its current value.
     * So building `analytics` does not by itself force the reporter provider to run.
     */
    val analytics: EvgenAnalytics by lazy {
        EvgenAnalytics(
            EvgenAnalyticsTrackerImpl(EventReporterProxy(::eventReporter)),
            getAnalyticsGlobalParamsProvider(),
            ViewCreator()
        )
    }
    /**
     * The same `reporter` Lazy is passed for both tracker arguments, so diagnostic events and
     * errors go to one `AnalyticsReporter` instance.
     */
    val diagnostic: EvgenDiagnostic by lazy {
        EvgenDiagnostic(
            DiagnosticEventTracker(reporter, reporter),
            getDiagnosticGlobalParamsProvider(),
            CashbackColors
        )
    }
    /**
     * Each view stat below is built on first read. Reading any of them first forces `analytics`.
     */
    val panelViewStat by lazy {
        PanelViewStat(analytics)
    }
    val homeWebViewStat by lazy {
        HomeWebViewStat(analytics)
    }
    val storiesWebViewStat by lazy {
        StoriesWebViewStat(analytics)
    }
    val simpleWebViewStat by lazy {
        SimpleWebViewStat(analytics)
    }
    val smartWebViewStat by lazy {
        SmartWebViewStat(analytics)
    }
    val dailyViewStat by lazy {
        DailyViewStat(analytics)
    }
    val dailyQuestsViewStat by lazy {
        DailyQuestsViewStat(analytics)
    }
    /**
     * Product and tarifficator stats use the same classes and differ only by the boolean flag:
     * `false` here, `true` in the tarifficator group. The lambda reads `stateFlow.value` on each
     * call, so partner info is current when an event is reported, not when the stat is built.
     */
    val productPayButtonStat by lazy {
        PayButtonStat(
            analytics,
            false,
            { dependencies.stateFlow.value.partnerInfo() }
        )
    }
    val productPayAuthorizationStat by lazy {
        PayAuthorizationStat(analytics, false)
    }
    val productPaymentFlowStat: ActionPresenterFactory by lazy {
        PaymentFlowStat(analytics, false)
    }
    val tarifficatorPayButtonStat by lazy {
        PayButtonStat(
            analytics,
            true,
            { dependencies.stateFlow.value.partnerInfo() }
        )
    }
    val tarifficatorPayAuthorizationStat by lazy {
        PayAuthorizationStat(analytics, true)
    }
    val tarifficatorPaymentFlowStat by lazy {
        PaymentFlowStat(analytics, true)
    }
    val plaqueViewStat by lazy {
        PlaqueViewStat(analytics)
    }
    val badgeViewStat by lazy {
        BadgeViewStat(analytics)
    }
    val panelDiagnostic by lazy {
        Logger(diagnostic)
    }
    val badgeDiagnostic by lazy {
        BadgeDiagnostic(diagnostic)
    }
    /**
     * This sender and `redAlertReporter` report through `::eventReporter` directly and bypass
     * `analytics`.
     */
    val webEventSender: WebEventSender by lazy {
        MetricaWebEventSender(::eventReporter)
    }
    val communicationBubbleStat by lazy {
        CommunicationBubbleStat(analytics)
    }
    val redAlertReporter by lazy {
        RedAlertReporter(::eventReporter)
    }
    val dailyWidgetDiagnostic by lazy {
        DailyWidgetDiagnostic(diagnostic)
    }
    /**
     * One instance per `WebViewType`. `getWebViewDiagnostic` chooses among these four.
     */
    val homeWebViewDiagnostic by lazy {
        WebViewDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Home)
    }
    val storiesWebViewDiagnostic by lazy {
        WebViewDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Story)
    }
    val simpleWebViewDiagnostic by lazy {
        WebViewDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Simple)
    }
    val smartWebViewDiagnostic by lazy {
        WebViewDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Smart)
    }
    val systemWebViewDiagnostic by lazy {
        SystemWebViewDiagnostic(diagnostic)
    }
    /**
     * May be null. The state collection in `init` then does nothing for each emission.
     */
    private val analyticsSink by lazy(analyticsSinkProvider)

    // One reporter serves both as the event reporter and the error reporter
    private val reporter: Lazy<AnalyticsReporter> = lazy(errorReporterProvider)

    /**
     * Each read returns `reporter.value`, so the first read of either getter runs
     * `errorReporterProvider` once, and later reads reuse that result.
     */
    internal val eventReporter: EventReporter
        get() = reporter.value

    internal val errorReporter: ErrorReporter
        get() = reporter.value

    /**
     * The auth and web-messages diagnostics exist for Home, Story and Smart only. They are chosen
     * by `getAuthDiagnostic` and `getWebMessagesDiagnostic`.
     */
    val homeAuthDiagnostic by lazy {
        AuthDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Home)
    }
    val storiesAuthDiagnostic by lazy {
        AuthDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Story)
    }
    val smartAuthDiagnostic by lazy {
        AuthDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Smart)
    }
    val homeWebMessagesDiagnostic by lazy {
        WebMessagesDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Home)
    }
    val storiesWebMessagesDiagnostic by lazy {
        WebMessagesDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Story)
    }
    val smartWebMessagesDiagnostic by lazy {
        WebMessagesDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Smart)
    }
    val homePayButtonDiagnostic by lazy {
        PayButtonDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Home)
    }
    val storyPayButtonDiagnostic by lazy {
        PayButtonDiagnostic(diagnostic, EvgenDiagnostic.WebViewType.Story)
    }
    /**
     * Receives the `errorReporter` getter by reference, so the reporter is resolved on use and not
     * when this object is built.
     */
    val payButtonAnalytics by lazy {
        PayButtonAnalytics(
            ::errorReporter,
            getAnalyticsGlobalParamsProvider()
        )
    }

    // Lives from the first SDK component's creation until the last one is destroyed
    private var scope = CoroutineScope(ioDispatcher + SupervisorJob())

    /**
     * The session controller is ensured before the lifecycle collection starts. The lifecycle
     * events are collected in their own scope, which `LAST_COMPONENT_DESTROYED` does not cancel,
     * so a later `FIRST_COMPONENT_CREATED` is still received.
     */
    init {
        PlusSdkSingleInstanceComponent.ensureSessionController(ioDispatcher, fullScreenInfoProvider)
        sdkComponentLifecycleEventFlowHolder.eventFlow.collectInScope(CoroutineScope(ioDispatcher)) { event ->
            when (event) {
                PlusSdkComponentLifecycleEvent.FIRST_COMPONENT_CREATED -> {
                    // A cancelled scope stays inactive, so after created → destroyed → created a
                    // fresh scope is made. On the very first event the scope from the field
                    // initializer is still active and is reused.
                    if (!scope.isActive) scope = CoroutineScope(ioDispatcher + SupervisorJob())
                    // For each emitted state, a non-null avatar URL is passed to `sink.update`,
                    // and a null one leads to `sink.clear()`. The collection runs until `scope` is
                    // cancelled.
                    dependencies.stateFlow.collectInScope(scope) { state ->
                        analyticsSink?.let { sink -> state.avatarUrl()?.let { sink.update(it) } ?: sink.clear() }
                    }
                    // The active state is set only after the state collection has been started.
                    PlusSdkSingleInstanceComponent.setSdkComponentActiveState(true)
                }

                PlusSdkComponentLifecycleEvent.LAST_COMPONENT_DESTROYED -> {
                    // Cancelling stops the avatar collection. The next `FIRST_COMPONENT_CREATED`
                    // sees the inactive scope and replaces it.
                    scope.cancelScope()
                    PlusSdkSingleInstanceComponent.setSdkComponentActiveState(false)
                }

                else -> Unit
            }
        }
    }

    /**
     * The `when` is used as an expression without `else`, so it must cover every `MessagesSource`
     * value. A new value therefore needs a new branch here and in `getWebMessagesDiagnostic`.
     */
    fun getAuthDiagnostic(source: MessagesSource): MessagesDiagnostic {
        return when (source) {
            MessagesSource.HOME -> homeAuthDiagnostic
            MessagesSource.STORIES -> storiesAuthDiagnostic
            MessagesSource.SMART -> smartAuthDiagnostic
        }
    }

    /**
     * `PlusPaymentStat.Source` has only HOME and STORY branches here, and there are no Smart or
     * Simple pay-button diagnostics.
     */
    fun getPayButtonDiagnostic(source: PlusPaymentStat.Source): PlusPayButtonDiagnostic {
        return when (source) {
            PlusPaymentStat.Source.HOME -> homePayButtonDiagnostic
            PlusPaymentStat.Source.STORY -> storyPayButtonDiagnostic
        }
    }

    fun getWebMessagesDiagnostic(source: MessagesSource): MessagesAnalytics {
        return when (source) {
            MessagesSource.HOME -> homeWebMessagesDiagnostic
            MessagesSource.STORIES -> storiesWebMessagesDiagnostic
            MessagesSource.SMART -> smartWebMessagesDiagnostic
        }
    }

    /**
     * Unlike the messages lookups, this one also maps SIMPLE, which matches the four web view
     * diagnostics above.
     */
    fun getWebViewDiagnostic(source: WebViewSource): WebViewAnalytics {
        return when (source) {
            WebViewSource.HOME -> homeWebViewDiagnostic
            WebViewSource.STORIES -> storiesWebViewDiagnostic
            WebViewSource.SIMPLE -> simpleWebViewDiagnostic
            WebViewSource.SMART -> smartWebViewDiagnostic
        }
    }
}
