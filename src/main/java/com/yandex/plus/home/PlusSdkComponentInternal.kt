/*
 * Assembles the SDK's object graph from the injected dependencies and the data component, so that
 * each piece is built once and shared by everything that needs it. Most members are lazy: the
 * first read of the home component, the plaque component or a view factory provider builds it and
 * whatever it needs. Shared pieces are the theme resolver, authorization interactor, message
 * receiver and accessibility controller. Construction itself does three things: it picks the
 * in-message logging evaluator, logs the start-up state and registers an activity lifecycle
 * observer. Flags reach consumers through getActualSdkFlags, which calls the reassignable
 * getSdkFlags on every call.
 */
package com.yandex.plus.home

import accessibility.AccessibilityFocusController
import actionrouter.ActionRouterFactory
import actionrouter.ActionRouterProvider
import activityresult.ActivityResultDispatcher
import com.yandex.plus.home.badge.BadgeAmountPreferences
import com.yandex.plus.home.badge.BadgeDataInteractor
import router.ActionRouter as BadgeRouter
import badgelink.BadgeLinkRouter
import brand.BrandTypeProvider
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.utils.NucSslErrorResolver
import com.yandex.plus.core.view.ViewAnimator
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusDataComponent
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.PlusHomeComponent
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.authorization.AccountAuthorizationController
import com.yandex.plus.home.webview.authorization.AuthorizationController
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluatorImpl
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluatorStub
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.core.dispatchers.DispatchersProvider
import homeanalytics.PlusHomeAnalyticsReporter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import com.yandex.plus.core.account.UserState
import lifecycle.ActivityLifecycleObserver
import links.ExternalLinkRouter
import loading.HomeLoadingAnimationManager
import localresources.LocalResourcesProvider
import plusinfo.PlusInfoInteractor
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.home.api.PlusBenchmarkComponent
import sdk.PlusComponentDependencies
import sdk.PlusSdkComponentLifecycleListener
import sdk.PlusSdkDependencies
import startforresult.StartForResultManagerImpl
import theme.DefaultThemeResolver
import theme.ThemeResolver
import theme.ThemedContextConverter
import com.yandex.plus.core.state.UpdateTargetNotifier
import updatetarget.UpdateTargetReporter
import uricreator.UriCreatorFactory
import uricreator.UriCreatorFactoryImpl
import viewfactory.HomeViewFactoryProvider
import viewfactory.ServiceInfoViewFactoryProvider
import viewfactory.SimpleViewFactoryProvider
import viewfactory.SmartViewFactoryProvider
import viewfactory.StoryViewFactoryProvider
import com.yandex.plus.core.utils.SslErrorResolver
import webhost.StartForResultManager

/**
 * Abstract holder for the shared graph. Two constructor parameters are optional. A null
 * uriCreatorFactory falls back to an internally created UriCreatorFactoryImpl. A null
 * customAuthorizationControllerFactory falls back to the AccountAuthorizationController
 * constructor reference.
 */
internal abstract class PlusSdkComponentInternal(
    internal val dependencies: PlusSdkDependencies,
    private val componentDependencies: PlusComponentDependencies,
    internal val dataComponent: PlusDataComponent,
    private val analyticsComponent: PlusAnalyticsComponent,
    private val sdkComponentLifecycleListener: PlusSdkComponentLifecycleListener,
    private val homeAnalyticsReporter: PlusHomeAnalyticsReporter,
    private val benchmarkComponent: PlusBenchmarkComponent,
    internal val badgeDataInteractor: BadgeDataInteractor,
    private val plusInfoInteractor: PlusInfoInteractor,
    private val updateTargetNotifier: UpdateTargetNotifier,
    private val updateTargetReporter: UpdateTargetReporter,
    private val localResourcesProvider: LocalResourcesProvider,
    private val messagesAdapter: MessagesAdapter,
    private val uriCreatorFactory: UriCreatorFactory?,
    private val customAuthorizationControllerFactory: ((StateFlow<UserState>, (String, String, Long) -> String, CoroutineDispatcher) -> AuthorizationController)?,
    private val paySdkAdapter: PlusPaySdkAdapter,
    internal val brandTypeProvider: BrandTypeProvider,
    internal val dispatchersProvider: DispatchersProvider,
) {

    val homeComponent: PlusHomeComponent by lazy {
        // The first read of homeComponent also builds authorizationInteractor,
        // webViewMessageReceiver, startForResultManager and homeLoadingAnimationManager, because
        // they are passed as arguments. Flags are passed as the getActualSdkFlags reference rather
        // than a value, so the component keeps seeing later reassignments of getSdkFlags.
        PlusHomeComponent(
            dependencies.environment,
            dependencies.serviceName,
            dependencies.versionName,
            dependencies.packageName,
            analyticsComponent,
            componentDependencies.purchaseController,
            dataComponent.settingsRepository,
            dependencies.context,
            dataComponent.plusFacade,
            dataComponent.purchaseReporter,
            authorizationInteractor,
            dataComponent.googleBillingConfigInteractor,
            dataComponent.urlProviders,
            dataComponent.plusCounterInteractor,
            webViewMessageReceiver,
            dataComponent.productInfoStore,
            dependencies.stateFlow,
            dependencies.getAuthorizedUrl,
            dispatchersProvider.mainDispatcher,
            dispatchersProvider.ioDispatcher,
            dispatchersProvider.defaultDispatcher,
            dataComponent.viewStateHolder,
            dataComponent.metricaIdsProvider,
            dependencies.localeProvider,
            componentDependencies.paymentMethodsFacade,
            startForResultManager,
            dataComponent.subscriptionInfoHolder,
            dataComponent.compositeSubscriptionInfoHolder,
            dataComponent::getPurchaseNativeSubscriptionInteractor,
            dataComponent::getPurchaseInAppSubscriptionInteractor,
            dataComponent.logsFileManager,
            dataComponent.logsDirectory,
            PlusSdkLogger.sessionId.toString(),
            dataComponent.stringsResolver,
            updateTargetNotifier,
            updateTargetReporter,
            homeAnalyticsReporter,
            dataComponent.walletProvider,
            dataComponent.bankProvider,
            localResourcesProvider,
            customAuthorizationControllerFactory ?: ::AccountAuthorizationController,
            homeLoadingAnimationManager,
            dataComponent.homeConfigurationInteractor,
            dataComponent.traceLogger,
            ::getActualSdkFlags,
        )
    }

    internal val badgeLinkRouter: BadgeRouter by lazy {
        // Links that leave the app go through the host's externalLinkOpener, while in-app actions
        // go through the action router created below.
        val linkRouter = ExternalLinkRouter(dependencies.externalLinkOpener)
        // The purchase flow observer, balance observer and browser callback are all null here, so
        // badge actions run without any of those callbacks. Creating this router reads
        // actionRouterFactory, which in turn forces homeComponent to be built.
        val actionRouter = actionRouterFactory.create(
            purchaseFlowObserver = null,
            balanceHomeHostObserver = null,
            onShowWebBrowser = null,
        )
        BadgeLinkRouter(linkRouter, actionRouter)
    }

    val plaqueComponent by lazy {
        // When no plaque factory is supplied, plaqueComponent is null and nothing below is built.
        val factory = dependencies.plaqueComponentFactory
        if (factory != null) {
            // The plaque dependencies are resolved before the factory is asked for the component.
            val contextConverter = themeContextConverter
            val salesConfig = dependencies.salesConfig
            val homeTheme = dataComponent.homeTheme
            val badgeAmountRepository = badgeAmountStorage
            // A function reference is passed, so the plaque asks plusInfoInteractor for its flow
            // only when it needs it.
            val plusInfoFlowSource = plusInfoInteractor::plusInfoFlow
            val plaqueDataStore = dataComponent.plaqueDataStore
            val plaqueSettings = dependencies.plaqueSettings
            // Reading badgeLinkRouter here builds actionRouterFactory and therefore homeComponent,
            // so the first plaque access also pays for the home component.
            val badgeRouter = badgeLinkRouter
            val plaqueAnalytics = analyticsComponent.plaqueViewStat
            // The lambda delays reading eventReporter until the plaque calls it.
            val eventsTrackerSource = { analyticsComponent.eventReporter }
            val activityLifecycle = componentDependencies.activityLifecycle
            factory.create(
                contextConverter, salesConfig, homeTheme, badgeAmountRepository, plusInfoFlowSource, plaqueDataStore,
                plaqueSettings, badgeRouter, plaqueAnalytics, eventsTrackerSource, activityLifecycle,
            )
        } else {
            // Callers must handle null, since the inferred type of plaqueComponent is nullable.
            null
        }
    }

    /**
     * Reassigning this changes the flags seen through getActualSdkFlags, which reads it on every
     * call. homeComponent also reads it through getActualSdkFlags, so it sees later reassignments.
     */
    var getSdkFlags: () -> PlusSdkFlags = { PlusSdkFlags.DEFAULT }

    private val uriCreatorFactoryInternal: UriCreatorFactory by lazy {
        // Used only through actualUriCreatorFactory, and only when the constructor argument is
        // null.
        UriCreatorFactoryImpl()
    }

    private val authorizationInteractor by lazy {
        AuthorizationInteractor(
            componentDependencies.authorizationManager,
            dispatchersProvider.defaultDispatcher,
        )
    }

    private val webViewMessageReceiver: WebViewMessageReceiver by lazy {
        WebViewMessageReceiver(dispatchersProvider.mainDispatcher)
    }

    internal val badgeAmountStorage: BadgeAmountPreferences by lazy {
        BadgeAmountPreferences(dependencies.context)
    }

    // The configured theme ids are used for the home themes.
    private val themeResolver: ThemeResolver by lazy {
        // A single resolver holds the light and dark theme pair, and both converters below share
        // it.
        DefaultThemeResolver(
            dependencies.homeThemes.lightTheme(),
            dependencies.homeThemes.darkTheme(),
        )
    }

    private val themeContextConverter: ThemedContextConverter by lazy {
        // This converter is handed only to the plaque factory.
        ThemedContextConverter(themeResolver)
    }

    val homeWebViewsThemeContextConverter: ThemedContextConverter by lazy {
        // A separate instance built from the same resolver, exposed for the home web views.
        ThemedContextConverter(themeResolver)
    }

    private val startForResultManager: StartForResultManager by lazy {
        // The manager is built around the dispatcher returned by
        // ActivityResultDispatcher.Holder.getInstance() and is passed into homeComponent.
        StartForResultManagerImpl(ActivityResultDispatcher.Holder.getInstance())
    }

    /**
     * Unlike most members, this is evaluated eagerly during construction, before the init block
     * runs. The muted-services set is read once here, so later changes to it do not switch the
     * evaluator. For example, if serviceName is in the muted set, every provider receives the stub
     * for the component's whole lifetime.
     */
    val inMessageLoggingRulesEvaluator: InMessageLoggingRulesEvaluator =
        if (dependencies.serviceName in InMessageLoggingRulesEvaluator.mutedInMessagesForServices.value) {
            InMessageLoggingRulesEvaluatorStub()
        } else {
            InMessageLoggingRulesEvaluatorImpl()
        }

    /**
     * One controller instance is shared by the home, story, simple and smart providers.
     */
    private val accessibilityFocusController: AccessibilityFocusController by lazy {
        AccessibilityFocusController()
    }

    /**
     * Home and story providers receive identical arguments except the widget name given to their
     * SSL resolver. Each call to createNucErrorResolver makes a fresh resolver, so each provider
     * owns its own.
     */
    val homeViewFactoryProvider: HomeViewFactoryProvider by lazy {
        HomeViewFactoryProvider(
            homeComponent,
            analyticsComponent,
            benchmarkComponent,
            dependencies.webViewSettings,
            actualUriCreatorFactory,
            paySdkAdapter,
            brandTypeProvider,
            componentDependencies.selectedCardIdSource,
            inMessageLoggingRulesEvaluator,
            createNucErrorResolver("HomeWebView"),
            messagesAdapter,
            dataComponent.sdkModulesManager,
            componentDependencies.activityLifecycle,
            accessibilityFocusController,
            dependencies.webViewConfig,
            ::getActualSdkFlags,
        )
    }

    /**
     * Built with the same shared homeComponent, evaluator and accessibility controller as the home
     * provider, so creating it first still builds homeComponent.
     */
    val storyViewFactoryProvider: StoryViewFactoryProvider by lazy {
        StoryViewFactoryProvider(
            homeComponent,
            analyticsComponent,
            benchmarkComponent,
            dependencies.webViewSettings,
            actualUriCreatorFactory,
            paySdkAdapter,
            brandTypeProvider,
            componentDependencies.selectedCardIdSource,
            inMessageLoggingRulesEvaluator,
            createNucErrorResolver("StoriesWebView"),
            messagesAdapter,
            dataComponent.sdkModulesManager,
            componentDependencies.activityLifecycle,
            accessibilityFocusController,
            dependencies.webViewConfig,
            ::getActualSdkFlags,
        )
    }

    val simpleViewFactoryProvider: SimpleViewFactoryProvider by lazy {
        // The simple provider takes no pay adapter, messages adapter, logging evaluator, selected
        // card source or flags getter.
        SimpleViewFactoryProvider(
            homeComponent,
            analyticsComponent,
            benchmarkComponent,
            actualUriCreatorFactory,
            createNucErrorResolver("SimpleWebView"),
            componentDependencies.activityLifecycle,
            accessibilityFocusController,
            dependencies.webViewConfig,
        )
    }

    val smartViewFactoryProvider: SmartViewFactoryProvider by lazy {
        // The smart provider takes the flags getter and message handling, but no web view
        // settings, pay adapter or brand provider.
        SmartViewFactoryProvider(
            homeComponent,
            analyticsComponent,
            benchmarkComponent,
            actualUriCreatorFactory,
            componentDependencies.selectedCardIdSource,
            inMessageLoggingRulesEvaluator,
            createNucErrorResolver("SmartWebView"),
            messagesAdapter,
            componentDependencies.activityLifecycle,
            accessibilityFocusController,
            dependencies.webViewConfig,
            ::getActualSdkFlags,
        )
    }

    val serviceInfoViewFactoryProvider: ServiceInfoViewFactoryProvider by lazy {
        // Needs only homeComponent, so reading it builds the full home component.
        ServiceInfoViewFactoryProvider(homeComponent)
    }

    private val homeLoadingAnimationManager: HomeLoadingAnimationManager by lazy {
        // Experiments and flags are passed as function references, so the manager reads their
        // current values each time it calls them rather than a snapshot taken here. The animator
        // and the manager both use the default dispatcher.
        HomeLoadingAnimationManager(
            componentDependencies.lottieEnabled,
            ViewAnimator(dispatchersProvider.defaultDispatcher),
            dataComponent.experimentsRepository::getExperiments,
            ::getActualSdkFlags,
            dispatchersProvider.defaultDispatcher,
        )
    }

    private val actionRouterFactory: ActionRouterProvider by lazy {
        // Depends on homeComponent.createAuthorizedUrlUseCase. Because of this, badgeLinkRouter
        // and plaqueComponent cannot be created without the home component.
        ActionRouterFactory(
            dependencies.context,
            homeComponent.createAuthorizedUrlUseCase,
            dispatchersProvider.defaultDispatcher,
        )
    }

    init {
        // Only attach, detach, stop and destroy are forwarded to the lifecycle listener. Create,
        // pause, resume and start are ignored.
        val lifecycleObserver = object : ActivityLifecycleObserver {

            override fun onAttach() = sdkComponentLifecycleListener.onAttach()
            override fun onDetach() = sdkComponentLifecycleListener.onDetach()
            override fun onDestroy() = sdkComponentLifecycleListener.onDestroy()
            override fun onStop() = sdkComponentLifecycleListener.onStop()
            override fun onCreate() = Unit
            override fun onPause() = Unit
            override fun onResume() = Unit
            override fun onStart() = Unit
        }
        // selectedCardIdSource is invoked here during construction, so it must already be usable
        // when this component is created.
        PlusSdkLogger.info(
            tag = PlusLogTag.SDK,
            message = """
                Init PlusSdkComponent
                selectedCardId = ${componentDependencies.selectedCardIdSource.invoke()}
                purchaseController = ${componentDependencies.purchaseController}
            """.trimIndent()
        )
        // Registration comes last in the init block, after inMessageLoggingRulesEvaluator has
        // already been initialised above.
        componentDependencies.activityLifecycle.addObserver(lifecycleObserver)
    }

    /**
     * A getter rather than a stored value, evaluated on each access. For example, with a null
     * constructor argument every provider receives the same lazily created internal factory.
     */
    private val actualUriCreatorFactory: UriCreatorFactory
        get() = uriCreatorFactory ?: uriCreatorFactoryInternal

    /**
     * Creates a new resolver on every call, labelled with the widget name: HomeWebView,
     * StoriesWebView, SimpleWebView or SmartWebView.
     */
    private fun createNucErrorResolver(widgetName: String): SslErrorResolver =
        NucSslErrorResolver(dependencies.context, widgetName)

    /**
     * References to this method keep the getSdkFlags property out of the call chain until call
     * time. For example, if getSdkFlags is later set to return custom flags, the next call from
     * homeComponent returns those flags. Capturing the lambda's value at construction would have
     * kept DEFAULT forever.
     */
    private fun getActualSdkFlags(): PlusSdkFlags = getSdkFlags()
}
