package webfactory

import action.NavigationAction
import android.content.Context
import brand.BrandTypeProvider
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.core.state.UpdateTargetNotifier
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.webview.PlusWebViewBridge
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.ui.core.gradient.ResourcesProvider
import com.yandex.plus.ui.core.theme.PlusTheme
import converter.ActionConverter
import counter.PlusCounterInteractor
import diagnostic.AuthDiagnostic
import diagnostic.WebMessagesDiagnostic
import facade.PlusFacade
import geo.ProductInfoHolder
import homeconfig.HomeConfigurationInteractor
import homeview.HomeActions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import launchparams.PlusHomeLaunchParams
import localsettings.LocalSettingCallback
import metrica.PlusSdkConfig
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import paybutton.PayButtonFacadeFactory
import paymentstat.PaymentFlowStat
import plusutils.PlusPurchaseState
import purchase.PurchaseConfig
import purchase.PurchaseController
import purchaseresult.PurchaseResultEmitter
import com.yandex.plus.home.api.IconLoader
import reporter.WebHomeEventReporter
import router.ActionRouter
import statesender.StateSenderFactory
import tokens.TokenSupplier
import updatetarget.UpdateTargetReporter
import urlsecurity.UrlSecurityChecker
import webpolicy.WebViewPolicy
import webstat.WebEventSender
import webstat.WebViewStat
import webviewdiagnostic.WebViewDiagnostic

/** What the home container builds the home page's presenter, its address and its view from. */
internal class PlusHomeWebViewFactory(
    val context: Context,
    private val homeUrl: String,
    val launchParams: PlusHomeLaunchParams,
    val serviceName: String,
    val appVersion: String,
    val isNightModeEnabled: Boolean,
    val isPaymentAvailable: Boolean,
    val localeProvider: PlusPurchaseState,
    val metricaIdentifiers: PlusSdkConfig,
    val geoLocation: ProductInfoHolder,
    val mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
    val messagesAdapter: MessagesAdapter,
    val localSettingCallback: LocalSettingCallback,
    val changeSettingsInteractor: ChangePlusSettingsInteractor,
    val homeActions: HomeActions,
    val plusFacade: PlusFacade,
    val webViewDiagnostic: WebViewDiagnostic,
    val webMessagesDiagnostic: WebMessagesDiagnostic,
    val authDiagnostic: AuthDiagnostic,
    val webEventSender: WebEventSender,
    val getSelectedCardId: () -> String?,
    val accountFlow: StateFlow<UserState?>,
    val authorizationInteractor: AuthorizationInteractor,
    val benchmark: ViewLoadingBenchmark,
    val purchaseController: PurchaseController,
    val counterInteractor: PlusCounterInteractor,
    val eventReporter: WebHomeEventReporter,
    val purchaseReporter: PlusWebHomePurchaseReporter,
    val messageReceiver: WebViewMessageReceiver,
    val webViewBridge: PlusWebViewBridge,
    val payPlusSettings: PurchaseConfig.PayPlusSettings,
    val environment: Environment,
    val webViewStat: WebViewStat,
    val paymentFlowStat: PaymentFlowStat,
    val payButtonDiagnostic: PlusPayButtonDiagnostic,
    val purchaseResultEmitter: PurchaseResultEmitter,
    val stateSenderFactory: StateSenderFactory,
    val actionRouter: ActionRouter,
    val stringActionConverter: ActionConverter<String, NavigationAction>,
    val openUriActionConverter: ActionConverter<OutMessage.OpenUrl, NavigationAction>,
    val openSmartActionConverter: ActionConverter<OutMessage.OpenSmart, NavigationAction>,
    val openNativeSharingActionConverter: ActionConverter<OutMessage.OpenNativeSharing, NavigationAction>,
    val nativePaymentController: NativePaymentController,
    val inAppPaymentController: InAppPaymentController,
    val updateTargetNotifier: UpdateTargetNotifier,
    val updateTargetReporter: UpdateTargetReporter,
    val resourcesProvider: ResourcesProvider,
    val payButtonFacadeFactory: PayButtonFacadeFactory,
    val homeConfigurationInteractor: HomeConfigurationInteractor,
    val loggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    val webViewPolicy: WebViewPolicy,
    val sslErrorHandler: SslErrorResolver,
    val urlSecurityChecker: UrlSecurityChecker,
    val activityLifecycle: ActivityLifecycle,
    val imageLoader: IconLoader,
    val tokenSupplier: TokenSupplier<String>,
    val themeFlow: StateFlow<PlusTheme>,
    val brandTypeProvider: BrandTypeProvider,
    val clickCounterConfig: Any?,
    val getSdkFlags: () -> PlusSdkFlags,
) {
    /** The home page's address before the SDK's parameters. */
    fun url(): String = homeUrl
}
