/*
 * Builds the Plus home screen view. A single createHomeView call derives a localized, themed
 * context and some shared helpers, then wires five web view factories (home, stories, simple,
 * service info, smart) and hands them, with a presenter, to a PlusWebViewContainer. Each factory
 * takes its services from its own provider's homeComponent and analyticsComponent. The themed
 * context, action router, dark-theme check and presenter are shared across them. A fresh
 * DefaultLinkHolder and BridgeStateHolder are created on every call, so two views built by the
 * same factory never share those instances. Some feature flags and experiments are read at build
 * time to choose diagnostics and the loading animation.
 */
package com.yandex.plus.home.webview

import android.content.Context
import android.content.res.Configuration

import actionrouter.ActionRouterFactory

import bankdeeplink.BankDeeplinkMatcher

import bridgestate.BridgeStateHolder

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.analytics.diagnostic.messaging.MessagesSource
import com.yandex.plus.home.analytics.diagnostic.webview.WebViewSource
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.Source
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.navigation.uri.converters.BankDeeplinkActionConverter
import com.yandex.plus.home.webview.container.PlusViewContainerPresenter
import com.yandex.plus.home.webview.container.PlusWebViewContainer
import com.yandex.plus.home.webview.container.factory.SimpleWebViewFactory
import com.yandex.plus.home.webview.container.factory.StoryViewFactory
import com.yandex.plus.ui.core.theme.PlusTheme

import contextwrappers.withLocale
import contextwrappers.withStyles

import flagutils.isEnabled

import homeview.HomeViewComponent
import homeview.PlusHomeLandmarkBundle
import homeview.PlusWebViewBundle

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow

import links.DefaultLinkHolder

import loadinganimation.NativeLoadingAnimationController
import loadinganimation.WebLoadingAnimationController

import nativedeeplink.NativeDeeplinkHandler

import ru.yandex.mobile.gasstations.R

import themecontext.ThemeContextConverter

import com.yandex.plus.home.webview.BasePlusHomeViewFactory

import viewfactoryproviders.SdkPlusHomeViewFactoryProvider
import viewfactoryproviders.ServiceInfoViewFactoryProvider
import viewfactoryproviders.SimpleViewFactoryProvider
import viewfactoryproviders.SmartViewFactoryProvider
import viewfactoryproviders.StoryViewFactoryProvider

import viewlifecycle.ViewWithLifecycle

import webviewfactories.HomeWebViewFactory
import webviewfactories.ServiceInfoViewFactory
import webviewfactories.SmartWebViewFactory

/**
 * Only homeViewComponent is kept as a property here. Every other argument goes straight to
 * BasePlusHomeViewFactory, and createHomeView reads homeComponent, themeStateFlow, flagsProvider,
 * the view factory providers and the rest back through the base class.
 */
internal class SdkPlusHomeViewFactory(
    homeComponent: PlusHomeComponent,
    themeStateFlow: StateFlow<PlusTheme>,
    themeContextConverter: ThemeContextConverter,
    private val homeViewComponent: HomeViewComponent,
    homeViewFactoryProvider: SdkPlusHomeViewFactoryProvider,
    storyViewFactoryProvider: StoryViewFactoryProvider,
    smartViewFactoryProvider: SmartViewFactoryProvider,
    simpleViewFactoryProvider: SimpleViewFactoryProvider,
    serviceInfoViewFactoryProvider: ServiceInfoViewFactoryProvider,
    actionRouterFactory: ActionRouterFactory,
    flagsProvider: () -> PlusSdkFlags,
    mainDispatcher: CoroutineDispatcher,
) : BasePlusHomeViewFactory(
    homeComponent = homeComponent,
    themeStateFlow = themeStateFlow,
    themeContextConverter = themeContextConverter,
    homeViewFactoryProvider = homeViewFactoryProvider,
    storyViewFactoryProvider = storyViewFactoryProvider,
    smartViewFactoryProvider = smartViewFactoryProvider,
    simpleViewFactoryProvider = simpleViewFactoryProvider,
    serviceInfoViewFactoryProvider = serviceInfoViewFactoryProvider,
    actionRouterFactory = actionRouterFactory,
    flagsProvider = flagsProvider,
    mainDispatcher = mainDispatcher
) {

    /**
     * Assembles the whole view tree in one pass and returns the container as a ViewWithLifecycle.
     * url feeds only the home factory and fallbackUrl only the story factory. webViewBundle
     * reaches only the simple and smart factories. bundle goes to home and stories, while the
     * nullable landmarkBundle goes to home, stories, simple and smart. Nothing is cached, so each
     * call builds new factories, a new presenter and new holders.
     */
    override fun createHomeView(
        context: Context,
        bundle: PlusHomeBundle,
        bankDeeplinkMatcher: BankDeeplinkMatcher,
        url: String,
        fallbackUrl: String,
        deeplinkParams: NativeDeeplinkHandler.NativeDeeplinkParams?,
        webViewBundle: PlusWebViewBundle,
        landmarkBundle: PlusHomeLandmarkBundle?
    ): ViewWithLifecycle {
        // Adapts the base class's Dependencies to PlusWebViewContainer's positional constructor.
        // The argument order here differs from the Dependencies order below (smart comes before
        // presenter, service info after it), so any reordering must follow the container's
        // signature. homeViewComponent and flagsProvider are added here because they are not among
        // the values put into Dependencies.
        val createContainer = { dependencies: BasePlusHomeViewFactory.Dependencies ->
            PlusWebViewContainer(
                dependencies.context,
                homeViewComponent,
                dependencies.homeViewFactory,
                dependencies.storyViewFactory,
                dependencies.simpleWebViewFactory,
                dependencies.smartViewFactory,
                dependencies.presenter,
                dependencies.serviceInfoViewFactory,
                dependencies.bridgeHolder,
                dependencies.bridgeState,
                dependencies.linkHolder,
                flagsProvider
            )
        }

        // Locale wrapping comes first. The style lookup below is given this localized context
        // rather than the raw one, so the style wrapper stacks on top of the locale wrapper.
        val localizedContext = context.withLocale(homeComponent.localeProvider)
        // The theme is read once from the StateFlow. Later theme changes do not alter
        // themedContext or the DARK/LIGHT branches of isDarkTheme for this view, though each
        // factory also receives its provider's themeStateFlow.
        val theme = themeStateFlow.value
        // Every factory gets this themedContext. It layers the style chosen for the snapshot
        // theme, plus PlusSDK_WebViews_Fonts, on top of the localized context.
        val themedContext = localizedContext.withStyles(
            themeContextConverter.themeStyleProvider.getThemeStyle(localizedContext, theme),
            R.style.PlusSDK_WebViews_Fonts
        )
        // One DefaultLinkHolder instance is shared by the home factory, the story factory and the
        // container, so all three work against the same holder.
        val linkHolder = DefaultLinkHolder()
        // This one object is passed twice into Dependencies, so the container's bridgeHolder and
        // bridgeState refer to the same instance.
        val bridgeStateHolder = BridgeStateHolder()
        // The presenter uses the class-level homeComponent's router, a tracker it creates and its
        // view state repository, not any provider's component. It is also given as both of the
        // first two arguments to the action router below.
        val presenter = PlusViewContainerPresenter(
            homeComponent.homeRouter,
            homeComponent.createViewStateTracker(),
            homeComponent.viewStateRepository,
            flagsProvider,
            mainDispatcher
        )
        // A single actionRouter is shared by the home, story, simple and smart factories. The
        // presenter fills two of its parameters, and the bankDeeplinkMatcher is the same one the
        // isBankDeeplink predicate below wraps.
        val actionRouter = actionRouterFactory.create(presenter, presenter, bankDeeplinkMatcher)
        // False when deeplinkParams is null, otherwise it mirrors isNative. It is passed to the
        // home, story and smart factories.
        val isNativeDeeplink = deeplinkParams != null && deeplinkParams.isNative
        // This is a lambda rather than a value, so the fallback branch re-reads the device night
        // mode on each call. Example: with a theme that is neither DARK nor LIGHT and uiMode night
        // bits equal to UI_MODE_NIGHT_YES it returns true; with UI_MODE_NIGHT_NO it returns false.
        // DARK and LIGHT ignore the device setting.
        val isDarkTheme = {
            when (theme) {
                PlusTheme.DARK -> true
                PlusTheme.LIGHT -> false
                else -> (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
            }
        }
        // One predicate wrapping bankDeeplinkMatcher, handed to each of the three
        // BankDeeplinkActionConverter instances.
        val isBankDeeplink = { link: String -> bankDeeplinkMatcher.matches(link) }

        // Home web view
        val homeProvider = homeViewFactoryProvider
        // The home factory's services are read from homeViewFactoryProvider's homeComponent rather
        // than from the class-level homeComponent used for the presenter and locale.
        val homeProviderComponent = homeProvider.homeComponent
        val homeAnalytics = homeProvider.analyticsComponent
        // Each web factory gets its own converter instance, all built from the same isBankDeeplink
        // predicate and the class-level flagsProvider.
        val homeActionConverter = BankDeeplinkActionConverter(isBankDeeplink, flagsProvider)
        // A feature flag selects which set of web view diagnostics is used
        val homeDiagnosticsV2 = homeProvider.flagsProvider().webViewDiagnosticsV2.isEnabled()
        // The flag is read once at build time, from the provider's flagsProvider rather than the
        // class-level one. The same boolean is also passed into HomeWebViewFactory.
        val homeWebViewDiagnostic =
            if (homeDiagnosticsV2) homeAnalytics.webViewDiagnosticV2 else homeAnalytics.webViewDiagnostic
        // The V1 page-load diagnostic is created anew on each call via createPageLoadDiagnostic.
        // The V2 one, like both web view and bridge variants, is read from a property. Example:
        // with webViewDiagnosticsV2 enabled, all three V2 objects are used and true is passed on.
        val homePageLoadDiagnostic =
            if (homeDiagnosticsV2) homeAnalytics.pageLoadDiagnosticV2 else homeAnalytics.createPageLoadDiagnostic()
        val homeBridgeDiagnostic =
            if (homeDiagnosticsV2) homeAnalytics.bridgeDiagnosticV2 else homeAnalytics.bridgeDiagnostic
        val homeSettingsInteractor = homeProviderComponent.createChangePlusSettingsInteractor()
        // The pay SDK version comes from the provider's payAdapter, which is also passed to the
        // factory on its own.
        val homePaySdkVersion = homeProvider.payAdapter.getSdkVersion()
        // Analytics are keyed by source: HOME here, and STORIES, SIMPLE and SMART for the other
        // factories, so each factory reports under its own source.
        val homeWebViewStat = homeAnalytics.getWebViewStat(WebViewSource.HOME)
        val homeMessagesDiagnostic = homeAnalytics.getMessagesDiagnostic(MessagesSource.HOME)
        val homeMessagesStat = homeAnalytics.getMessagesStat(MessagesSource.HOME)
        val homeLoadingStat = homeAnalytics.createLoadingStat()
        // Benchmark names differ per factory: WebHome, WebStories, WebSimple and WebSmart, each
        // with OpenDuration.
        val homeBenchmark = homeProvider.benchmarkComponent.benchmarkManager.createBenchmark("WebHome.OpenDuration")
        val homeDeeplinkResolver = homeProviderComponent.deeplinkResolver
        val homeLoadingDiagnostic = homeAnalytics.homeLoadingDiagnostic
        val homePayButtonDiagnostic = homeAnalytics.getPayButtonDiagnostic(Source.HOME)
        val homePayButtonConfig = homeProviderComponent.payButtonConfigProvider
        val homeBankState = homeProviderComponent.bankStateProvider
        val homeBankInfo = homeProviderComponent.bankInfoRepository
        val homeSessionDiagnostic = homeAnalytics.sessionDiagnostic

        // The native loading animation is used unless the new one is enabled by an experiment or a flag
        val loadingAnimationFactory = homeProviderComponent.loadingAnimationFactory
        // The request is recorded on the tracker before the controller is chosen, so it happens
        // for both outcomes.
        loadingAnimationFactory.animationTracker.onAnimationRequested()
        val flags = loadingAnimationFactory.flagsProvider()
        val newLoadingAnimationFlag = flags.newLoadingAnimation.isEnabled()
        val providedLoadingAnimationFlag = flags.providedLoadingAnimation.isEnabled()
        // In this null-safe chain, a null experiments result or a null enabledExperiments counts
        // as not enabled. Each of the two experiment checks calls experimentsProvider() on its
        // own.
        val newLoadingAnimation = loadingAnimationFactory.experimentsProvider()
            ?.enabledExperiments
            ?.contains("mobile_plus_sdk_home_new_loading_animation") ?: false
        // The native controller is used only when both the experiment and the flag are off.
        // Example: experiment absent and newLoadingAnimation flag false gives
        // NativeLoadingAnimationController. Experiment on with the flag off, or the flag on alone,
        // gives WebLoadingAnimationController.
        val loadingAnimationController = if (!newLoadingAnimation && !newLoadingAnimationFlag) {
            NativeLoadingAnimationController(loadingAnimationFactory.viewFactory, loadingAnimationFactory.dispatcher)
        } else {
            WebLoadingAnimationController()
        }
        // Checked the same way as the new-animation experiment, but it has no effect on which
        // controller is chosen.
        val providedLoadingAnimation = loadingAnimationFactory.experimentsProvider()
            ?.enabledExperiments
            ?.contains("mobile_plus_sdk_home_provided_loading_animation") ?: false
        // Either source being on only produces a warning. The controller picked above is kept
        // unchanged.
        if (providedLoadingAnimation || providedLoadingAnimationFlag) {
            PlusSdkLogger.warn(
                PlusLogTag.SDK,
                "Experiment flag mobile_plus_sdk_home_provided_loading_animation=true, but no host animation controller available"
            )
        }

        // Trackers are created per factory from each provider's component, apart from the
        // presenter's tracker made from the class-level homeComponent.
        val homeViewStateTracker = homeProviderComponent.createViewStateTracker()
        // Arguments are positional and must stay in HomeWebViewFactory's declared order. Several
        // neighbours look alike (three dispatchers, many diagnostics), so a swap between two of
        // the same type would not be caught by the compiler.
        val homeViewFactory = HomeWebViewFactory(
            url,
            homeProviderComponent.accountStateFlow,
            homeProviderComponent.authorizationInteractor,
            homeProviderComponent.mainDispatcher,
            homeProviderComponent.ioDispatcher,
            homeProviderComponent.defaultDispatcher,
            homeProviderComponent.userSettings,
            homeSettingsInteractor,
            homeProviderComponent.serviceName,
            homeProviderComponent.serviceVersion,
            homePaySdkVersion,
            homeProviderComponent.eventReporter,
            homeProviderComponent.httpClientProvider,
            homeProviderComponent.locationProvider,
            homeWebViewStat,
            homeMessagesDiagnostic,
            homeMessagesStat,
            homeLoadingStat,
            homeProvider.sessionIdProvider,
            homeBenchmark,
            homeDeeplinkResolver,
            homeProviderComponent.webConfigProvider,
            themedContext,
            homeProvider.activityLifecycle,
            homeProvider.webViewErrorHandler,
            bundle,
            isDarkTheme,
            homeProviderComponent.purchaseReporter,
            deeplinkParams,
            homeProviderComponent.webViewMessageReceiver,
            homeProviderComponent.environment,
            homeLoadingDiagnostic,
            homeWebViewDiagnostic,
            homePageLoadDiagnostic,
            homeBridgeDiagnostic,
            homePayButtonDiagnostic,
            homeSessionDiagnostic,
            homeProviderComponent.hostViewProvider,
            homeProviderComponent.isPayButtonEnabled,
            homePayButtonConfig,
            homeProviderComponent.localeProvider,
            linkHolder,
            actionRouter,
            stringActionConverter,
            homeActionConverter,
            openSmartActionConverter,
            openNativeSharingActionConverter,
            homeProviderComponent.plusStateHolder,
            homeProviderComponent.subscriptionInfoHolder,
            homeProviderComponent.compositeSubscriptionInfoHolder,
            homeBankState,
            homeBankInfo,
            homeProvider.themeStateFlow,
            isNativeDeeplink,
            homeProviderComponent.clientAppPackage,
            homeProviderComponent.clientAppVersion,
            homeProviderComponent.imageLoader,
            homeProviderComponent.badgeRepository,
            homeProviderComponent.paymentFlowProvider,
            homeProviderComponent.paymentFlowHandler,
            homeProviderComponent.errorReporter,
            homeProvider.sdkInfoProvider,
            loadingAnimationController,
            homeProvider.payAdapter,
            homeProvider.paymentMethodsProvider,
            homeDiagnosticsV2,
            homeProviderComponent.webViewPreloader,
            homeProvider.inMessageLoggingRulesEvaluator,
            homeProvider.plusStateInteractor,
            homeViewStateTracker,
            homeProvider.messagesAdapter,
            landmarkBundle,
            homeProvider.bottomPanelController,
            homeProvider.purchaseController,
            homeProvider.flagsProvider
        )

        // Stories
        val storyProvider = storyViewFactoryProvider
        // Mirrors the home setup above but draws from storyViewFactoryProvider, with STORY and
        // STORIES sources and the stories loading diagnostic.
        val storyProviderComponent = storyProvider.homeComponent
        val storyAnalytics = storyProvider.analyticsComponent
        val storyActionConverter = BankDeeplinkActionConverter(isBankDeeplink, flagsProvider)
        // Read separately from the home flag, through the story provider's own flagsProvider, so
        // home and stories can end up on different diagnostic versions.
        val storyDiagnosticsV2 = storyProvider.flagsProvider().webViewDiagnosticsV2.isEnabled()
        val storyWebViewDiagnostic =
            if (storyDiagnosticsV2) storyAnalytics.webViewDiagnosticV2 else storyAnalytics.webViewDiagnostic
        val storyPageLoadDiagnostic =
            if (storyDiagnosticsV2) storyAnalytics.pageLoadDiagnosticV2 else storyAnalytics.createPageLoadDiagnostic()
        val storyBridgeDiagnostic =
            if (storyDiagnosticsV2) storyAnalytics.bridgeDiagnosticV2 else storyAnalytics.bridgeDiagnostic
        // The stories repository becomes the first argument, and fallbackUrl takes the place of
        // url. Unlike the home factory, this one takes no loading animation controller.
        val storiesRepository = storyProviderComponent.storiesComponent.storiesRepository
        val storySettingsInteractor = storyProviderComponent.createChangePlusSettingsInteractor()
        val storyPaySdkVersion = storyProvider.payAdapter.getSdkVersion()
        val storyWebViewStat = storyAnalytics.getWebViewStat(WebViewSource.STORIES)
        val storyMessagesDiagnostic = storyAnalytics.getMessagesDiagnostic(MessagesSource.STORIES)
        val storyMessagesStat = storyAnalytics.getMessagesStat(MessagesSource.STORIES)
        val storyLoadingStat = storyAnalytics.createLoadingStat()
        val storyBenchmark =
            storyProvider.benchmarkComponent.benchmarkManager.createBenchmark("WebStories.OpenDuration")
        val storyLoadingDiagnostic = storyAnalytics.storiesLoadingDiagnostic
        val storyPayButtonDiagnostic = storyAnalytics.getPayButtonDiagnostic(Source.STORY)
        val storyBankState = storyProviderComponent.bankStateProvider
        val storyBankInfo = storyProviderComponent.bankInfoRepository
        val storySessionDiagnostic = storyAnalytics.sessionDiagnostic
        val storyViewStateTracker = storyProviderComponent.createViewStateTracker()
        // Positional like the home factory, but in a different order (accountStateFlow comes after
        // eventReporter, linkHolder before localeProvider), so arguments cannot be copied across
        // blindly.
        val storyViewFactory = StoryViewFactory(
            storiesRepository,
            fallbackUrl,
            storyProviderComponent.authorizationInteractor,
            storyProviderComponent.mainDispatcher,
            storyProviderComponent.ioDispatcher,
            storyProviderComponent.defaultDispatcher,
            storyProviderComponent.userSettings,
            storySettingsInteractor,
            storyProviderComponent.serviceName,
            storyProviderComponent.serviceVersion,
            storyPaySdkVersion,
            storyProviderComponent.eventReporter,
            storyProviderComponent.accountStateFlow,
            storyProviderComponent.httpClientProvider,
            storyProviderComponent.locationProvider,
            storyWebViewStat,
            storyMessagesDiagnostic,
            storyMessagesStat,
            storyLoadingStat,
            storyProvider.sessionIdProvider,
            storyBenchmark,
            storyProviderComponent.webViewMessageReceiver,
            themedContext,
            storyProvider.activityLifecycle,
            storyProvider.webViewErrorHandler,
            bundle,
            isDarkTheme,
            storyLoadingDiagnostic,
            storyWebViewDiagnostic,
            storyPageLoadDiagnostic,
            storyBridgeDiagnostic,
            storyPayButtonDiagnostic,
            storySessionDiagnostic,
            linkHolder,
            storyProviderComponent.localeProvider,
            actionRouter,
            stringActionConverter,
            storyActionConverter,
            openSmartActionConverter,
            storyProviderComponent.plusStateHolder,
            storyProviderComponent.subscriptionInfoHolder,
            storyProviderComponent.compositeSubscriptionInfoHolder,
            storyBankState,
            storyBankInfo,
            storyProvider.themeStateFlow,
            deeplinkParams,
            isNativeDeeplink,
            storyProviderComponent.clientAppPackage,
            storyProviderComponent.clientAppVersion,
            storyProviderComponent.imageLoader,
            storyProviderComponent.badgeRepository,
            storyProviderComponent.paymentFlowProvider,
            storyProviderComponent.paymentFlowHandler,
            storyProviderComponent.errorReporter,
            storyProvider.sdkInfoProvider,
            storyProvider.payAdapter,
            storyProvider.paymentMethodsProvider,
            storyDiagnosticsV2,
            storyProvider.inMessageLoggingRulesEvaluator,
            storyProvider.plusStateInteractor,
            storyViewStateTracker,
            storyProvider.messagesAdapter,
            landmarkBundle,
            storyProvider.bottomPanelController,
            storyProvider.purchaseController,
            storyProvider.flagsProvider
        )

        // Simple web view
        val simpleProvider = simpleViewFactoryProvider
        // Unlike the rest of this block, the authorized URL use case is taken from the class-level
        // homeComponent, not from simpleProvider's component.
        val createAuthorizedUrlUseCase = homeComponent.createAuthorizedUrlUseCase
        val simpleProviderComponent = simpleProvider.homeComponent
        // The simple factory gets webViewBundle and the shared action router, but only the string
        // action converter and no bank deeplink converter.
        val simpleWebViewFactory = SimpleWebViewFactory(
            themedContext,
            simpleProvider.activityLifecycle,
            simpleProvider.webViewErrorHandler,
            simpleProvider.analyticsComponent.getWebViewStat(WebViewSource.SIMPLE),
            simpleProvider.benchmarkComponent.benchmarkManager.createBenchmark("WebSimple.OpenDuration"),
            createAuthorizedUrlUseCase,
            actionRouter,
            stringActionConverter,
            simpleProviderComponent.plusStateHolder,
            simpleProviderComponent.imageLoader,
            simpleProvider.sessionIdProvider,
            simpleProviderComponent.serviceName,
            simpleProviderComponent.serviceVersion,
            simpleProvider.analyticsComponent.simpleLoadingDiagnostic,
            simpleProvider.inMessageLoggingRulesEvaluator,
            simpleProviderComponent.mainDispatcher,
            simpleProvider.messagesAdapter,
            simpleProviderComponent.createViewStateTracker(),
            webViewBundle,
            landmarkBundle,
            simpleProvider.flagsProvider
        )

        // Service info
        val serviceInfoProviderComponent = serviceInfoViewFactoryProvider.homeComponent
        // A minimal factory that takes only the context, account state, HTTP client, service info
        // repository and two dispatchers. It receives no action router or link holder.
        val serviceInfoViewFactory = ServiceInfoViewFactory(
            themedContext,
            serviceInfoProviderComponent.accountStateFlow,
            serviceInfoProviderComponent.httpClientProvider,
            serviceInfoProviderComponent.serviceInfoRepository,
            serviceInfoProviderComponent.mainDispatcher,
            serviceInfoProviderComponent.ioDispatcher
        )

        // Smart web view
        val smartProvider = smartViewFactoryProvider
        // Smart gets a bank deeplink converter like home and stories, plus the openSmart and
        // native sharing converters. It also takes deviceId, which no other factory here receives.
        val smartActionConverter = BankDeeplinkActionConverter(isBankDeeplink, flagsProvider)
        val smartProviderComponent = smartProvider.homeComponent
        val smartAnalytics = smartProvider.analyticsComponent
        // Smart analytics are created inline with MessagesSource.SMART and WebViewSource.SMART.
        // The positional order again differs from the home factory's.
        val smartViewFactory = SmartWebViewFactory(
            themedContext,
            smartProviderComponent.authorizationInteractor,
            smartProvider.activityLifecycle,
            smartProvider.webViewErrorHandler,
            smartProvider.benchmarkComponent.benchmarkManager.createBenchmark("WebSmart.OpenDuration"),
            smartProviderComponent.mainDispatcher,
            smartProviderComponent.ioDispatcher,
            smartProviderComponent.userSettings,
            smartProviderComponent.createChangePlusSettingsInteractor(),
            smartProviderComponent.locationProvider,
            actionRouter,
            smartProviderComponent.webViewMessageReceiver,
            smartProviderComponent.serviceName,
            smartProviderComponent.serviceVersion,
            smartProviderComponent.deviceId,
            isDarkTheme,
            smartProviderComponent.localeProvider,
            smartProviderComponent.httpClientProvider,
            smartProviderComponent.eventReporter,
            smartProviderComponent.accountStateFlow,
            stringActionConverter,
            smartActionConverter,
            openSmartActionConverter,
            openNativeSharingActionConverter,
            smartProviderComponent.paymentFlowProvider,
            smartProviderComponent.badgeRepository,
            isNativeDeeplink,
            smartProviderComponent.clientAppPackage,
            smartProvider.sessionIdProvider,
            smartProviderComponent.plusStateHolder,
            smartProviderComponent.clientAppVersion,
            smartAnalytics.getMessagesStat(MessagesSource.SMART),
            smartAnalytics.createLoadingStat(),
            smartAnalytics.getMessagesDiagnostic(MessagesSource.SMART),
            smartProviderComponent.imageLoader,
            smartProviderComponent.isPayButtonEnabled,
            smartProviderComponent.payButtonConfigProvider,
            smartProviderComponent.errorReporter,
            smartAnalytics.smartLoadingDiagnostic,
            smartAnalytics.getWebViewStat(WebViewSource.SMART),
            smartProvider.flagsProvider,
            smartProvider.sdkInfoProvider,
            smartProvider.inMessageLoggingRulesEvaluator,
            smartProvider.plusStateInteractor,
            smartProviderComponent.createViewStateTracker(),
            smartProvider.messagesAdapter,
            webViewBundle,
            landmarkBundle,
            smartProvider.bottomPanelController
        )

        // Packs all five factories, the presenter and the holders into Dependencies and runs them
        // through createContainer. The resulting PlusWebViewContainer is what the caller gets
        // back.
        return createContainer(
            BasePlusHomeViewFactory.Dependencies(
                themedContext,
                homeViewFactory,
                storyViewFactory,
                simpleWebViewFactory,
                serviceInfoViewFactory,
                smartViewFactory,
                presenter,
                bridgeStateHolder,
                bridgeStateHolder,
                linkHolder
            )
        )
    }
}
