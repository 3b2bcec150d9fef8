/*
 * Gathers the home screen's dependencies in one object and builds its payment controllers,
 * settings interactor, authorized URL use case, state sender factory and security checkers on
 * first access. Every value passed in is kept as a public property, and each built object is
 * created once behind a Kotlin lazy delegate, so building it waits until a caller first reads it.
 * Both payment controllers share analyticsComponent.productPaymentFlowStat and traceLogger.
 * Reading deeplinkSecurityChecker first builds urlSecurityCheckerLazy, which reads getSdkFlags()
 * once at that moment.
 */
package com.yandex.plus.home.webview

import android.content.Context
import webhost.StartForResultManager as PlusStateReporter
import com.yandex.plus.core.config.Environment
import flags.isEnabled as enabled
import com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.banksdk.BankProviderInternal
import com.yandex.plus.home.banksdk.WalletProviderInternal
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.network.urls.PlusSdkUrlProviders
import com.yandex.plus.home.payment.InAppPaymentControllerImpl
import com.yandex.plus.home.payment.NativePaymentControllerImpl
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfoHolder
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.utils.LogsFileManager
import com.yandex.plus.home.webview.authorization.AuthorizationController
import facade.PlusFacade as PlusSdkInfo
import localresources.LocalResourcesProvider as PlusPayConfig
import com.yandex.plus.home.settings.domain.SettingsRepository
import security.DeeplinkSecurityChecker
import urlsecurity.UrlSecurityChecker as PlusLoadingState
import security.UrlSecurityChecker
import statesender.StateSenderFactory
import metrica.PlusSdkConfig
import billing.GoogleBillingConfigInteractor
import kotlinx.coroutines.flow.StateFlow
import com.yandex.plus.core.account.UserState
import loading.HomeLoadingAnimationManager as LoadingAnimationSetup
import interactor.PurchaseSubscriptionInteractor as PlusInAppProducts
import homeconfig.HomeConfigurationInteractor as PlusNativeSharing
import interactor.PurchaseNativeSubscriptionInteractor as PlusSubscriptionOffers
import homeanalytics.PlusHomeAnalyticsReporter as PlusActionDispatcher
import purchase.PurchaseController as PlusHomeViewState
import locale.LocaleProvider as PlusPurchaseState
import strings.StringsResolver as PlusHomeTheme
import paymentmethods.PaymentMethodsFacade
import geo.ProductInfoHolder
import balances.ViewStateHolder
import tracing.PayTraceLogger
import com.yandex.plus.core.state.UpdateTargetNotifier as PlusSettingsConfig
import updatetarget.UpdateTargetReporter as PlusUiConfig
import counter.PlusCounterInteractor as PlusMessagesHandler
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Holds constructor values as given. Nullable ones such as appId, actualPurchaseController,
 * walletProvider, bankProvider and logsDirectory are passed on without checks, and any defaulting
 * is done by the members below.
 */
internal class PlusHomeComponent(
    val environment: Environment,
    val serviceName: String,
    val versionName: String,
    val appId: String?,
    val analyticsComponent: PlusAnalyticsComponent,
    val actualPurchaseController: PlusHomeViewState?,
    val settingsProvider: SettingsRepository,
    val context: Context,
    val plusFacade: PlusSdkInfo,
    val homePurchaseReporter: PlusWebHomePurchaseReporter,
    val authorizationInteractor: AuthorizationInteractor,
    val googleBillingConfigInteractor: GoogleBillingConfigInteractor,
    val urlProviders: PlusSdkUrlProviders,
    val plusCounterInteractor: PlusMessagesHandler,
    val webViewMessageReceiver: WebViewMessageReceiver,
    val geoLocationProvider: ProductInfoHolder,
    val accountStateFlow: StateFlow<UserState>,
    val getAuthorizedUrl: (String, String, Long) -> String,
    val mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
    val plusBalancesProvider: ViewStateHolder,
    val metricaIdsProvider: PlusSdkConfig,
    val localeProvider: PlusPurchaseState,
    val paymentMethodsFacade: PaymentMethodsFacade,
    val startForResultManager: PlusStateReporter,
    val subscriptionInfoHolder: SubscriptionInfoHolder,
    val compositeSubscriptionInfoHolder: CompositeSubscriptionInfoHolder,
    val subscriptionOffersProvider: () -> PlusSubscriptionOffers,
    val inAppProductsProvider: () -> PlusInAppProducts,
    val logsFileManager: LogsFileManager,
    val logsDirectory: String?,
    val logsSessionId: String,
    val stringsResolver: PlusHomeTheme,
    val updateTargetNotifier: PlusSettingsConfig,
    val updateTargetReporter: PlusUiConfig,
    val homeAnalyticsReporter: PlusActionDispatcher,
    val walletProvider: WalletProviderInternal?,
    val bankProvider: BankProviderInternal?,
    val resourcesProvider: PlusPayConfig,
    val createAuthorizedUrlUseCaseFactory: (StateFlow<UserState>, (String, String, Long) -> String, CoroutineDispatcher) -> AuthorizationController,
    val homeLoadingAnimationManager: LoadingAnimationSetup,
    val homeConfigurationInteractor: PlusNativeSharing,
    val traceLogger: PayTraceLogger,
    val getSdkFlags: () -> PlusSdkFlags
) {

    // Built once on first read, so subscriptionOffersProvider() runs only at that point and its
    // result is kept for the life of this component.
    val nativePaymentController by lazy {
        // Card selection runs on mainDispatcher and the purchase itself on ioDispatcher.
        NativePaymentControllerImpl(
            context = context,
            purchaseSubscriptionInteractor = subscriptionOffersProvider(),
            selectCardDispatcher = mainDispatcher,
            purchaseDispatcher = ioDispatcher,
            paymentFlowStat = analyticsComponent.productPaymentFlowStat,
            paymentMethodsFacade = paymentMethodsFacade,
            traceLogger = traceLogger,
        )
    }

    // inAppProductsProvider() is invoked once, when this controller is first read, not when the
    // component is constructed.
    val inAppPaymentController by lazy {
        InAppPaymentControllerImpl(
            purchaseSubscriptionInteractor = inAppProductsProvider(),
            ioDispatcher = ioDispatcher,
            paymentFlowStat = analyticsComponent.productPaymentFlowStat,
            traceLogger = traceLogger
        )
    }

    // Uses the supplied actualPurchaseController when it is non-null, otherwise a new
    // PlusHomeViewState built with no arguments; the choice is fixed on first read.
    private  val actualPurchaseControllerProvider by lazy { actualPurchaseController ?: PlusHomeViewState() }

    // Writes go through settingsProvider as the local settings callback, with work moved to
    // ioDispatcher.
    private  val changeSettingsInteractorLazy by lazy {
        ChangePlusSettingsInteractor(
            localSettingCallback = settingsProvider,
            ioDispatcher = ioDispatcher
        )
    }

    // Returns the single lazily built instance, so every caller shares one interactor.
    val changeSettingsInteractor: ChangePlusSettingsInteractor get() = changeSettingsInteractorLazy

    // The factory is called once, with ioDispatcher as its dispatcher, and its
    // AuthorizationController result is reused afterwards.
    val createAuthorizedUrlUseCase by lazy {
        createAuthorizedUrlUseCaseFactory(accountStateFlow, getAuthorizedUrl, ioDispatcher)
    }

    // A lambda rather than a stored Boolean, so the wallet state is read again on every call; it
    // yields false when walletProvider or its walletSource is null.
    val isBankEnabled  = {
        walletProvider?.walletSource?.isEnabled() ?: false
    }

    // Receives walletProvider and bankProvider even when they are null.
    private val stateSenderFactory by lazy {
        StateSenderFactory(
            mainDispatcher = mainDispatcher,
            ioDispatcher = ioDispatcher,
            walletProvider = walletProvider,
            bankProvider = bankProvider
        )
    }

    // The flags object is fetched once here; later changes to the values inside it are still seen
    // because every check below reads them through lambdas.
    val urlSecurityCheckerLazy by lazy {
        val flags = getSdkFlags()
        // Bound below as enabled::enabled, a reference to the imported isEnabled extension on this
        // flag, so validation on or off is evaluated on each check, not copied now.
        val enabled = flags.homeWebViewValidation
        // Each host set falls back to an empty set when the flag's value is null, so a missing
        // value never reaches the checker as null. Each web view kind reports to its own
        // diagnostic reporter from analyticsComponent.
        UrlSecurityChecker(
            homeWebViewValidationEnabled = enabled::enabled,
            allowedHomeWebHosts = { flags.allowedHomeWebHosts.value ?: emptySet() },
            allowedSmartWebHosts = { flags.allowedSmartWebHosts.value ?: emptySet() },
            allowedDeepLinkHosts = { flags.allowedDeepLinkHosts.value ?: emptySet() },
            webViewAnalytics = analyticsComponent.homeWebViewDiagnostic,
            smartWebViewAnalytics = analyticsComponent.smartWebViewDiagnostic,
            storiesWebViewAnalytics = analyticsComponent.storiesWebViewDiagnostic,
            simpleWebViewAnalytics = analyticsComponent.simpleWebViewDiagnostic,
            systemWebViewAnalytics = analyticsComponent.systemWebViewDiagnostic,
        )
    }

    // Returns the same instance as urlSecurityCheckerLazy, typed as PlusLoadingState.
    val urlSecurityChecker: PlusLoadingState get() = urlSecurityCheckerLazy

    // Reading this forces urlSecurityChecker to be built first, so both checkers share one
    // instance and one set of flags.
    val deeplinkSecurityChecker by lazy {
        DeeplinkSecurityChecker(urlSecurityChecker)
    }
}
