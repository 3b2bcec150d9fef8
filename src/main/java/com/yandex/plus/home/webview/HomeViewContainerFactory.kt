/*
 * Builds the plus home container by taking the component's home, smart and simple view factory
 * providers and passing their parts, by position, into four page factories and then into
 * PlusWebViewContainer. A few objects are made once and shared among the factories: the url
 * checker, the presenter, the locale holder, the link lambdas and one event flow. As a result, the
 * pages agree on which hosts may load and on the events they see. The backend address is resolved
 * first, because both the home and story addresses are built from it. Several host callbacks
 * (logout, purchase result, event report, subscription tap) do nothing here.
 */
package com.yandex.plus.home.webview

import accessibility.AccessibilityFocusController
import action.PlusAction
import android.content.Context
import android.net.Uri
import com.yandex.plus.home.PlusSdk
import com.yandex.plus.home.PlusSdkComponentInternal
import com.yandex.plus.home.analytics.diagnostic.messaging.MessagesSource
import com.yandex.plus.home.analytics.diagnostic.webview.WebViewSource
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.Source
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.navigation.uri.creators.StoriesWebViewUriCreatorFactory
import com.yandex.plus.home.webview.container.PlusViewContainerPresenter
import com.yandex.plus.home.webview.container.PlusWebViewContainer
import com.yandex.plus.home.webview.container.factory.SimpleWebViewFactory
import com.yandex.plus.home.webview.container.factory.StoryViewFactory
import com.yandex.plus.home.webview.smart.SmartWebViewUriCreatorFactory
import com.yandex.plus.ui.core.theme.PlusTheme
import displaymode.HomeViewComponent
import homeevent.HomeEvent
import homestate.PlusHomeState
import java.net.URL
import kotlinx.coroutines.flow.MutableSharedFlow
import com.yandex.plus.home.pay.product.ProductPayButtonFacadeFactory
import ru.yandex.mobile.gasstations.R
import webfactory.PlusHomeWebViewFactory
import webfactory.PlusServiceInfoViewFactory
import webfactory.PlusSmartWebViewFactory

/**
 * The plus home for a host screen: a full-screen container of the home page, its stories, smart and
 * simple pages and the service information, built from this component's view factory providers.
 * The home page is the configuration's, else served beside the SDK's backend (its `/home`).
 */
internal fun PlusSdkComponentInternal.createHomeView(context: Context, bundle: PlusHomeBundle): PlusWebViewContainer {
    val home = homeViewFactoryProvider
    val component = home.homeComponent
    val analytics = home.analyticsComponent
    val main = component.mainDispatcher
    val flags = home.flagsProvider
    val theme = dependencies.theme
    // A set system property wins over the string resource. Either way the value must be an
    // absolute URL, or the URL constructors below throw MalformedURLException.
    val backend = System.getProperty(PlusSdk.BACKEND_URL_PROPERTY) ?: context.getString(R.string.plus_backend_url)
    // The flag value is used unless it is empty. Because "/home" is an absolute path, it replaces
    // the backend's whole path: a backend whose path is /api/v1/ gives the same scheme and host
    // with the path /home. The flags are read once here, so later flag changes do not move
    // homeUrl.
    val homeUrl = flags().homeBaseUrl.ifEmpty { URL(URL(backend), "/home").toString() }
    // The pages opened from the home may be of the home's own host, else of the hosts the configuration allows.
    val checker = object : security.PlusLoadingState {
        // Only hosts are compared, so scheme, port and path do not matter. Because of ||, the
        // configured checker is asked only when the host differs from the home's host.
        override fun check(url: String, navigationReason: com.yandex.plus.home.navigation.NavigationReason, webViewType: WebViewType) =
            Uri.parse(url).host == Uri.parse(homeUrl).host || component.urlSecurityCheckerLazy.check(url, navigationReason, webViewType)
    }
    // Read once at creation, so a later theme change does not reach the factories that get only
    // this boolean. The home and story factories also get the theme itself.
    val night = theme.value == PlusTheme.DARK
    // The provider is asked on every getLocale call, so the pages follow locale changes rather
    // than the locale at creation.
    val locale = object : plusutils.PlusPurchaseState { override fun getLocale() = component.localeProvider.provideLocale() }
    val account = component.accountStateFlow
    val signIn = component.authorizationInteractor
    val router = badgeLinkRouter
    // Every page kind except the simple one opens links as actions tagged "home". The lambdas
    // passed below adapt each payload shape to this: a string, an object with a url, a nullable
    // url turned into an empty string, or a text.
    val toLink = { url: String -> PlusAction.Open.Url(url, "home") }
    // There is no replay, and one slot of extra buffer. This lets the emitter holder's tryEmit
    // succeed without suspending while a slot is free. With no subscriber, an event is dropped.
    val events = MutableSharedFlow<HomeEvent>(extraBufferCapacity = 1)
    // Asked of the pay adapter once; only the smart factory gets it.
    val sdkVersion = home.payAdapter.getSdkVersion()
    val imageLoader = dependencies.imageLoader
    val webViewBridge = object : PlusWebViewBridge {
        // Logout requests from the home page are accepted and ignored.
        override fun onLogout(outMessage: com.yandex.plus.home.webview.bridge.OutMessage.LogoutRequest, logoutWasProcessed: Boolean) = Unit
    }
    // Bought-subscription results are ignored; the container's purchase result flow below is empty
    // to match.
    val purchases = object : purchaseresult.PurchaseResultEmitter { override fun onSubscriptionBought(productId: String) = Unit }
    // Events are dropped, but the session id is still exposed to the factories that read it.
    val eventReporter = object : reporter.WebHomeEventReporter {
        override val sessionId = component.logsSessionId
        override fun report(event: homeevent.WebHomeEvent) = Unit
    }
    // Resources are fetched from the context on each call rather than cached.
    val resources = object : com.yandex.plus.ui.core.gradient.ResourcesProvider { override fun resources() = context.resources }
    // This same instance goes to the smart factory and to the container, so both work on the state
    // set just below.
    val presenter = PlusViewContainerPresenter(
        component.googleBillingConfigInteractor, checker, component.deeplinkSecurityChecker, flags, main,
    )
    // The home state the pages are opened with: this SDK keeps no more of it than that it is there.
    presenter.updateState(PlusHomeState(loaded = true))
    // When the component has no actual purchase controller, a new PurchaseController is built. The
    // token lambda reads the account state each time it is called and gives null unless the user
    // is Authorized.
    val homeFactory = PlusHomeWebViewFactory(
        context, homeUrl, launchparams.PlusHomeLaunchParams(bundle, "plus_home"), component.serviceName, component.versionName, night, false,
        locale, component.metricaIdsProvider, component.geoLocationProvider, main, component.ioDispatcher, component.defaultDispatcher,
        home.messagesAdapter, object : localsettings.LocalSettingCallback {}, component.changeSettingsInteractor, object : homeview.HomeActions {
            // Taps on a subscription in the home page have no host reaction.
            override fun onUserTappedSubscription() = Unit
        }, component.plusFacade, analytics.getWebViewDiagnostic(WebViewSource.HOME), analytics.getWebMessagesDiagnostic(MessagesSource.HOME),
        analytics.getAuthDiagnostic(MessagesSource.HOME), analytics.webEventSender, home.selectedCardIdSource, account, signIn,
        home.benchmarkComponent.benchmarker.createViewLoadingBenchmark("WebHome.OpenDuration"), component.actualPurchaseController ?: purchase.PurchaseController(),
        component.plusCounterInteractor, eventReporter, component.homePurchaseReporter, component.webViewMessageReceiver, webViewBridge,
        purchase.PurchaseConfig.PayPlusSettings(), component.environment, analytics.homeWebViewStat, analytics.productPaymentFlowStat,
        analytics.getPayButtonDiagnostic(Source.HOME), purchases, statesender.StateSenderFactory(main, component.ioDispatcher, component.walletProvider, component.bankProvider),
        router, { toLink(it) }, { toLink(it.url.toString()) }, { toLink(it.url.orEmpty()) }, { toLink(it.text) },
        component.nativePaymentController, component.inAppPaymentController, component.updateTargetNotifier, component.updateTargetReporter, resources,
        ProductPayButtonFacadeFactory(
            component.subscriptionInfoHolder, component.inAppPaymentController, component.nativePaymentController, home.selectedCardIdSource,
            component.traceLogger, main,
        ),
        component.homeConfigurationInteractor, home.inMessageLoggingRulesEvaluator, object : webpolicy.WebViewPolicy {},
        home.webViewErrorHandler, component.urlSecurityChecker, home.activityLifecycle, imageLoader,
        { (account.value as? com.yandex.plus.core.account.UserState.Authorized)?.token }, theme, home.brandTypeProvider, null, flags,
    )
    // The story address comes from the backend with the path "/story", and never from the home
    // flag. So overriding homeBaseUrl leaves stories on the backend. All pay button diagnostics
    // here use Source.STORY.
    val stories = StoryViewFactory(
        storyurl.StoryUrlProvider(Uri.parse(URL(URL(backend), "/story").toString())), null, signIn, main, component.ioDispatcher,
        component.defaultDispatcher, component.settingsProvider, component.changeSettingsInteractor, component.serviceName, component.versionName, null,
        component.geoLocationProvider, account, component.metricaIdsProvider, dataComponent.getPlusInfoRepository(), analytics.getWebViewDiagnostic(WebViewSource.STORIES),
        analytics.getWebMessagesDiagnostic(MessagesSource.STORIES), analytics.getAuthDiagnostic(MessagesSource.STORIES), analytics.webEventSender,
        home.selectedCardIdSource, home.benchmarkComponent.benchmarker.createViewLoadingBenchmark("WebStories.OpenDuration"), component.webViewMessageReceiver, context,
        home.activityLifecycle, home.accessibilityFocusController, bundle, { false }, analytics.storiesWebViewStat,
        analytics.getPayButtonDiagnostic(Source.STORY), analytics.productPaymentFlowStat, analytics.getPayButtonDiagnostic(Source.STORY),
        analytics.getPayButtonDiagnostic(Source.STORY), analytics.getPayButtonDiagnostic(Source.STORY), purchases, locale, router,
        { toLink(it) }, { toLink(it.url.toString()) }, { toLink(it.url.orEmpty()) }, home.activityLifecycle, component.subscriptionInfoHolder,
        component.compositeSubscriptionInfoHolder, component.nativePaymentController, component.inAppPaymentController, theme, null, false, null,
        component.logsSessionId, resources, eventReporter, component.updateTargetReporter, component.updateTargetNotifier, resources,
        StoriesWebViewUriCreatorFactory(), home.payAdapter, home.brandTypeProvider, false, home.inMessageLoggingRulesEvaluator, home.webViewErrorHandler,
        checker, home.messagesAdapter, object : viewcontainer.ViewContainerFactoryParams {},
        object : animation.PlusHomeLogger {}, component.traceLogger, flags,
    )
    // The smart pages use their own provider's messages adapter, benchmarker, web view config,
    // lifecycle and error handler, but the shared presenter, flags and link lambdas. Their
    // language is read from the locale on each call.
    val smart = smartViewFactoryProvider.let { smart ->
        PlusSmartWebViewFactory(
            context, emptyMap(), null, resources, SmartWebViewUriCreatorFactory(), component.serviceName, null, component.versionName, night,
            component.geoLocationProvider, component.metricaIdsProvider, locale, emptyMap(), false, sdkVersion, null, component.webViewMessageReceiver,
            smart.messagesAdapter, flags, null, signIn, smart.benchmarkComponent.benchmarker.createViewLoadingBenchmark("WebSmart.OpenDuration"), main,
            component.ioDispatcher, component.settingsProvider, component.changeSettingsInteractor, smart.webViewConfig, presenter,
            { toLink(it) }, { toLink(it.url.toString()) }, { toLink(it.url.orEmpty()) }, { toLink(it.text) }, flags, component.plusCounterInteractor,
            component.plusCounterInteractor, analytics.webEventSender, analytics.getWebViewDiagnostic(WebViewSource.SMART),
            purchase.PurchaseConfig.PayPlusSettings(), analytics.getWebMessagesDiagnostic(MessagesSource.SMART), smart.inMessageLoggingRulesEvaluator,
            account, null, null, smart.activityLifecycle, imageLoader, { locale.getLocale().language }, null, null, smart.webViewErrorHandler,
        )
    }
    // Unlike the other pages, links opened from simple pages are tagged "simple". The simple pages
    // still use the shared host checker.
    val simple = simpleViewFactoryProvider.let { simple ->
        SimpleWebViewFactory(
            context, simple.activityLifecycle, simple.accessibilityFocusController, analytics.getWebViewDiagnostic(WebViewSource.SIMPLE),
            simple.benchmarkComponent.benchmarker.createViewLoadingBenchmark("WebSimple.OpenDuration"), component.createAuthorizedUrlUseCase, router,
            { PlusAction.Open.Url(it, "simple") }, component.startForResultManager, component.stringsResolver, 5_000, component.serviceName,
            component.versionName, analytics.simpleWebViewStat, simple.uriCreatorFactory, main, simple.webViewErrorHandler,
            checker, null, null, object : animation.PlusHomeLogger {},
        )
    }
    // The event emitter and the state flow holder both use the one events flow: create() returns
    // that same flow each time, carrying what emit pushes. Collectors of the purchase result flow
    // complete at once without a value.
    return PlusWebViewContainer(
        context, HomeViewComponent.Full, homeFactory, stories, simple, smart, presenter,
        PlusServiceInfoViewFactory(context, account, component.metricaIdsProvider, main, component.ioDispatcher, component.logsFileManager),
        object : homeevent.PlusHomeEventEmitterHolder { override fun emit(event: HomeEvent) { events.tryEmit(event) } },
        object : homeevent.PlusHomeViewStateFlowHolder { override fun create() = events },
        object : purchaseresult.PlusPurchaseResultFlowHolder { override fun create() = kotlinx.coroutines.flow.emptyFlow<purchaseresult.PlusPurchaseResult>() },
        flags,
    )
}
