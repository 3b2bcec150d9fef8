/*
 * Builds story web views, either one at a time or as a swipeable list, from one shared set of
 * collaborators. newStoriesListView returns a WebStoriesContainer whose per-story factory calls
 * createWebStoriesView, so list stories and standalone stories are wired the same way.
 * createWebStoriesView resolves the story url, picks a payment handler, builds a
 * WebStoriesPresenter around a uri from uriCreatorFactory, and passes that presenter to a new
 * WebStoriesView. Every constructor field is a val, so the factory holds no mutable state. Each
 * call creates a fresh executor, handlers, bridge and presenter, while the dispatchers, flows and
 * callbacks given to the constructor are shared by every view it builds.
 */
package com.yandex.plus.home.webview.container.factory

import android.content.Context
import geo.ProductInfoHolder
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark as BenchmarkTracker
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfoHolder
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.webview.WebMessageHandler as WebViewBridge
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.stories.WebStoriesPresenter
import com.yandex.plus.home.webview.stories.WebStoriesView
import com.yandex.plus.home.webview.stories.list.WebStoriesContainer
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.ui.core.theme.PlusTheme
import tasks.TaskExecutor
import webstat.WebEventSender as WebViewLoadingState
import webstat.WebViewStat as WebViewSettings
import purchaseresult.PurchaseResultEmitter as PurchaseEventSender
import storyactions.StoriesActionHandlers
import com.yandex.plus.home.settings.domain.SettingsRepository
import com.yandex.plus.home.navigation.uri.creators.StoriesWebViewUriCreatorFactory as PlusSdkExperiments
import storypayment.StoriesPaymentHandler
import security.PlusLoadingState
import nativepayment.NativeStoriesPayment
import diagnostic.WebMessagesDiagnostic as MessagesAnalytics
import diagnostic.AuthDiagnostic as MessagesDiagnostic
import metrica.PlusSdkConfig
import hostpayment.HostStoriesPayment
import viewcontainer.ViewContainerFactoryParams
import nativepay.InAppPaymentController
import nativepay.NativePaymentController as PlusSubscriptionStatus
import webviewdiagnostic.WebViewDiagnostic as WebViewAnalytics
import billing.GoogleBillingConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import com.yandex.plus.core.account.UserState
import paymentstat.PaymentFlowStat as ActionPresenterFactory
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic as ActionPresenterUnit
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic as ButtonState
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic as PayAuthorizationStat
import com.yandex.plus.core.utils.SslErrorResolver as PlusHomeBridge
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle as PlusStateReporter
import storydialog.StoriesDialogParams
import facade.PlusSdkInfo
import accessibility.AccessibilityFocusController as PlusHomeNavigation
import com.yandex.plus.ui.core.gradient.ResourcesProvider as PlusPayConfig
import stories.StoryEventListener
import stories.WebStoriesParams
import storylist.StoryListLoader
import animation.PlusHomeLogger
import purchase.PurchaseConfig.PayPlusSettings as HomeDeeplinkParams
import plusutils.PlusPurchaseState
import reporter.WebHomeEventReporter as PlusActionDispatcher
import com.yandex.plus.ui.core.gradient.ResourcesProvider as PlusHomeTheme
import converter.ActionConverter as MessageHandler
import action.NavigationAction as PlusAction
import webviewpaddings.WebViewPaddings as Paddings
import storyurl.StoryUrlProvider as CardStateInteractorImpl
import text.decode
import tokens.accountToken
import tracing.PayTraceLogger
import com.yandex.plus.core.state.UpdateTargetNotifier as PlusSettingsConfig
import updatetarget.UpdateTargetReporter as PlusUiConfig
import router.ActionRouter
import brand.BrandTypeProvider as PlusPayAdapter

/**
 * The constructor only stores collaborators and builds nothing until a view is requested. The
 * function-typed parameters getSelectedCardId, isEnabledFlow and getSdkFlags are passed on as
 * functions or invoked during each build. accountStateFlow and themeStateFlow have their current
 * value read once per createWebStoriesView call, and accountStateFlow is also passed whole to the
 * payment handler and the presenter.
 */
internal class StoryViewFactory(
    private val storyUrlProvider: CardStateInteractorImpl,
    private val fallbackUrl: String?,
    private val authorizationInteractor: AuthorizationInteractor,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher,
    private val settingCallback: SettingsRepository,
    private val changeSettingsInteractor: ChangePlusSettingsInteractor,
    private val serviceName: String,
    private val versionName: String,
    private val clientKey: String?,
    private val geoLocationProvider: ProductInfoHolder,
    private val accountStateFlow: StateFlow<UserState>,
    private val metricaIdsProvider: PlusSdkConfig,
    private val plusFacade: PlusSdkInfo,
    private val webViewDiagnostic: WebViewAnalytics,
    private val webMessagesDiagnostic: MessagesAnalytics,
    private val authDiagnostic: MessagesDiagnostic,
    private val webEventSender: WebViewLoadingState,
    private val getSelectedCardId: () -> String?,
    private val benchmarkProvider: BenchmarkTracker,
    private val webViewMessageReceiver: WebViewMessageReceiver,
    private val context: Context,
    private val activityLifecycle: ActivityLifecycle,
    private val accessibilityFocusController: PlusHomeNavigation,
    private val homeBundle: PlusHomeBundle?,
    private val isEnabledFlow: () -> Boolean,
    private val storiesWebViewStat: WebViewSettings,
    private val payButtonStat: ActionPresenterUnit,
    private val paymentFlowStat: ActionPresenterFactory,
    private val payAuthorizationStat: PayAuthorizationStat,
    private val payButtonDiagnostic: PlusPayButtonDiagnostic,
    private val payButtonAnalytics: ButtonState,
    private val purchaseEventSender: PurchaseEventSender,
    private val localeProvider: PlusPurchaseState,
    private val hostMessageHandler: ActionRouter,
    private val stringMessageHandler: MessageHandler<String, PlusAction>,
    private val openUrlHandler: MessageHandler<OutMessage.OpenUrl, PlusAction>,
    private val openSmartHandler: MessageHandler<OutMessage.OpenSmart, PlusAction>,
    private val startForResultManager: PlusStateReporter,
    private val subscriptionInfoHolder: SubscriptionInfoHolder,
    private val compositeSubscriptionInfoHolder: CompositeSubscriptionInfoHolder,
    private val nativePaymentController: PlusSubscriptionStatus,
    private val inAppPaymentController: InAppPaymentController,
    private val themeStateFlow: StateFlow<PlusTheme>,
    private val paymentConfig: HomeDeeplinkParams?,
    private val useNewFlow: Boolean,
    private val sessionToken: String?,
    private val logsSessionId: String,
    private val stringsResolver: PlusHomeTheme,
    private val homeAnalyticsReporter: PlusActionDispatcher,
    private val updateTargetReporter: PlusUiConfig,
    private val updateTargetNotifier: PlusSettingsConfig,
    private val resourcesProvider: PlusPayConfig,
    private val uriCreatorFactory: PlusSdkExperiments,
    private val paySdkAdapter: PlusPaySdkAdapter,
    private val brandTypeProvider: PlusPayAdapter,
    private val useNativePayments: Boolean,
    private val inMessageLoggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    private val sslErrorResolver: PlusHomeBridge,
    private val urlSecurityChecker: PlusLoadingState,
    private val messagesAdapter: MessagesAdapter,
    private val viewContainerFactoryParams: ViewContainerFactoryParams,
    private val viewVisibilityAnimator: PlusHomeLogger,
    private val traceLogger: PayTraceLogger,
    private val getSdkFlags: () -> PlusSdkFlags,
    ) {

    // Every story in the list gets the same token, message and callbacks. Only the url, data and
    // storyId from each StoryUrl, plus the paddings supplied by the container, differ between
    // stories. widgetId and extraOptions are always null here, and isFullScreenWidget keeps its
    // default of false. As a result, a list story's presenter path is token, or the account token
    // when token is null.
    fun newStoriesListView(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>,
        token: String?,
        storyEventListener: StoryEventListener,
        onDismiss: () -> Unit,
        onClickNativeServiceInfo: () -> Unit,
        onOpenServiceInfo: () -> Unit,
        from: String,
        onNativePaySuccess: () -> Unit,
        onHostPaySuccess: () -> Unit,
        message: String?,
        googleBillingConfig: GoogleBillingConfig
    ): WebStoriesContainer {
        // The factory lambda is the only place list stories are created, and it forwards to
        // createWebStoriesView. onDismiss is used twice: once for each story view and once as the
        // container's hideWidgetCallback, so either one can end the whole flow. StoryListLoader
        // gets the full url list and the main dispatcher.
        return WebStoriesContainer(
            context = context,
            factory = { storyUrl, paddings ->
                createWebStoriesView(
                    url = storyUrl.url,
                    storyData = storyUrl.data,
                    storyName = token,
                    widgetId = null,
                    storyEventListener = storyEventListener,
                    onDismiss = onDismiss,
                    onClickNativeServiceInfo = onClickNativeServiceInfo,
                    onOpenServiceInfo = onOpenServiceInfo,
                    from = from,
                    onNativePaySuccess = onNativePaySuccess,
                    onHostPaySuccess = onHostPaySuccess,
                    plusPaymentParamsJson = message,
                    storyId = storyUrl.storyId,
                    extraOptions = null,
                    paddings = paddings,
                    googleBillingConfig = googleBillingConfig
                )
            },
            lifecycle = activityLifecycle,
            hideWidgetCallback = onDismiss,
            storyListLoader = StoryListLoader(
                storyUrls = urls,
                dispatcher = mainDispatcher
            )
        )
    }

    // Each call builds an independent view with its own presenter, TaskExecutor, payment handler
    // and message bridge. paddings and googleBillingConfig only reach the uri creator.
    // plusPaymentParamsJson and extraOptions go to both the uri creator and the presenter, so a
    // change to either must keep both uses consistent.
    fun createWebStoriesView(
        url: String?,
        storyData: String?,
        storyName: String?,
        widgetId: String?,
        storyEventListener: StoryEventListener,
        onDismiss: () -> Unit,
        onClickNativeServiceInfo: () -> Unit,
        onOpenServiceInfo: () -> Unit,
        from: String,
        onNativePaySuccess: () -> Unit,
        onHostPaySuccess: () -> Unit,
        plusPaymentParamsJson: String?,
        isFullScreenWidget: Boolean = false,
        storyId: String? = null,
        extraOptions: String? = null,
        paddings: Paddings,
        googleBillingConfig: GoogleBillingConfig
    ): WebStoriesView {
        // A new executor is created for every view and tagged with from as initFrom. The presenter
        // receives the same from value, so the executor and the presenter report the same entry
        // point.
        val taskExecutor = TaskExecutor(
            analyticsReporter = homeAnalyticsReporter,
            initFrom = from,
        )
        // The brand type is read once, when the view is built, and the view keeps that value for
        // its whole life.
        val brandType = brandTypeProvider.getBrandType()

        // Falls back to the configured url and then to the provider's default story url
        val url = url?.decode() ?: fallbackUrl?.decode() ?: storyUrlProvider.url.toString()
        // These action handlers go only to the view. The presenter also receives
        // stringMessageHandler and hostMessageHandler directly, so both paths route through the
        // same handler instances.
        val actionHandlers = StoriesActionHandlers(
            stringMessageHandler = stringMessageHandler,
            actionRouter = hostMessageHandler,
            mainDispatcher = mainDispatcher
        )

        // The constructor flag useNativePayments picks the handler for every view this factory
        // builds. When it is true, NativeStoriesPayment is used with the composite subscription
        // holder, paySdkAdapter and paymentFlowStat. When it is false, HostStoriesPayment is used
        // with the plain subscription holder, both payment controllers and getSelectedCardId. Both
        // branches set showPayButtons to false and analyticsReporter to null.
        val paymentHandler: StoriesPaymentHandler =
            if (useNativePayments) {
                // The argument named payButtonAnalytics receives purchaseEventSender, and the
                // field named payButtonAnalytics goes to payButtonStatistics. The host branch and
                // the presenter follow the same mapping, so keep it consistent when you edit any
                // of them.
                NativeStoriesPayment(
                    plusFacade = plusFacade,
                    compositeSubscriptionInfoHolder = compositeSubscriptionInfoHolder,
                    paySdkAdapter = paySdkAdapter,
                    payButtonAnalytics = purchaseEventSender,
                    payButtonStat = payButtonStat,
                    paymentFlowStat = paymentFlowStat,
                    payAuthorizationStat = payAuthorizationStat,
                    payButtonDiagnostic = payButtonDiagnostic,
                    payButtonStatistics = payButtonAnalytics,
                    showPayButtons = false,
                    accountStateFlow = accountStateFlow,
                    analyticsReporter = null,
                    traceLogger = traceLogger,
                    mainDispatcher = mainDispatcher,
                )
            } else {
                // This branch is the only one that receives getSelectedCardId and the native and
                // in-app payment controllers. The presenter below also gets both controllers
                // directly, whichever handler was chosen.
                HostStoriesPayment(
                    plusFacade = plusFacade,
                    subscriptionInfoHolder = subscriptionInfoHolder,
                    nativePaymentController = nativePaymentController,
                    inAppPaymentController = inAppPaymentController,
                    getSelectedCardId = getSelectedCardId,
                    payButtonStat = payButtonStat,
                    payAuthorizationStat = payAuthorizationStat,
                    payButtonDiagnostic = payButtonDiagnostic,
                    payButtonAnalytics = purchaseEventSender,
                    payButtonStatistics = payButtonAnalytics,
                    showPayButtons = false,
                    accountStateFlow = accountStateFlow,
                    analyticsReporter = null,
                    traceLogger = traceLogger,
                    mainDispatcher = mainDispatcher,
                )
            }

        // The dialog's info button is wired to onClickNativeServiceInfo. onOpenServiceInfo goes to
        // the view instead, so the two service-info callbacks reach different places.
        val storiesDialogParams = StoriesDialogParams(
            viewContainerFactoryParams = viewContainerFactoryParams,
            stringsResolver = stringsResolver,
            infoButtonCallback = onClickNativeServiceInfo
        )
        // The story path is storyName if it is given, otherwise the account token computed from
        // accountStateFlow's value at this moment. A later account change does not alter the path
        // already stored in these params. The story uri is also built only once, from the resolved
        // url and the current flags: useNewFlow becomes tunnel, sessionToken becomes trustToken
        // and logsSessionId becomes diagnosticId. isEnabledFlow is handed over as a function
        // rather than a value. sdkFlags is taken from getSdkFlags() once, at construction. The
        // WebViewBridge shares webViewMessageReceiver and messagesAdapter with the presenter's own
        // receiver and adapter arguments.
        val presenter = WebStoriesPresenter(
            params = WebStoriesParams(
                data = storyData,
                path = storyName ?: accountToken(accountStateFlow.value),
                homeBundle = homeBundle,
            ),
            mainDispatcher = mainDispatcher,
            ioDispatcher = ioDispatcher,
            defaultDispatcher = defaultDispatcher,
            messagesAdapter = messagesAdapter,
            settingCallback = settingCallback,
            changeSettingsInteractor = changeSettingsInteractor,
            plusFacade = plusFacade,
            webViewDiagnostic = webViewDiagnostic,
            webMessagesDiagnostic = webMessagesDiagnostic,
            authDiagnostic = authDiagnostic,
            webEventSender = webEventSender,
            getSelectedCardId = getSelectedCardId,
            authorizationInteractor = authorizationInteractor,
            benchmarkProvider = benchmarkProvider,
            taskExecutor = taskExecutor,
            receiver = webViewMessageReceiver,
            messagesHandler = WebViewBridge(
                receiver = webViewMessageReceiver,
                messagesAdapter = messagesAdapter
            ),
            storyUri = uriCreatorFactory.create(
                url = url,
                widgetId = widgetId,
                versionName = versionName,
                serviceName = serviceName,
                clientKey = clientKey,
                plusCardState = isEnabledFlow,
                localeProvider = localeProvider,
                metricaIdsProvider = metricaIdsProvider,
                geoInfoProvider = geoLocationProvider,
                plusPaymentParamsJson = plusPaymentParamsJson,
                extraOptions = extraOptions,
                tunnel = useNewFlow,
                trustToken = sessionToken,
                diagnosticId = logsSessionId,
                paddings = paddings,
                googleBillingConfig = googleBillingConfig
            ),
            eventListener = storyEventListener,
            storiesWebViewStat = storiesWebViewStat,
            paymentFlowStat = paymentFlowStat,
            initFrom = from,
            payButtonDiagnostic = payButtonDiagnostic,
            payButtonAnalytics = purchaseEventSender,
            hostMessageHandler = hostMessageHandler,
            stringMessageHandler = stringMessageHandler,
            openUrlHandler = openUrlHandler,
            openSmartHandler = openSmartHandler,
            storyId = storyId,
            nativePaymentController = nativePaymentController,
            inAppPaymentController = inAppPaymentController,
            homePaymentConfig = paymentConfig,
            onNativePaySuccess = onNativePaySuccess,
            onHostPaySuccess = onHostPaySuccess,
            sdkFlags = getSdkFlags().longFlagValue(),
            plusPaymentParamsJson = plusPaymentParamsJson,
            extraOptions = extraOptions,
            updateTargetReporter = updateTargetReporter,
            updateTargetNotifier = updateTargetNotifier,
            resourcesProvider = resourcesProvider,
            paymentHandler = paymentHandler,
            inMessageLoggingRulesEvaluator = inMessageLoggingRulesEvaluator,
            accountStateFlow = accountStateFlow,
            sslErrorResolver = sslErrorResolver,
            urlSecurityChecker = urlSecurityChecker,
        )

        // The theme is passed as themeStateFlow's value at build time, not as the flow itself, so
        // a view built under one theme is handed only that theme. The backPressCallback lambda
        // calls getSdkFlags() each time it runs, while the presenter holds the flag value captured
        // above. onDismiss becomes the view's hideWidgetCallback, and only this view receives
        // paymentHandler indirectly, through its presenter.
        return WebStoriesView(
            context = context,
            presenter = presenter,
            lifecycle = activityLifecycle,
            accessibilityFocusController = accessibilityFocusController,
            hideWidgetCallback = onDismiss,
            backPressCallback = { getSdkFlags() },
            getSelectedCardId = getSelectedCardId,
            onOpenServiceInfo = onOpenServiceInfo,
            startForResultManager = startForResultManager,
            isFullScreenWidget = isFullScreenWidget,
            theme = themeStateFlow.value,
            actionHandlers = actionHandlers,
            stringsResolver = stringsResolver,
            storiesDialogParams = storiesDialogParams,
            viewVisibilityAnimator = viewVisibilityAnimator,
            brandType = brandType
        )
    }
}
