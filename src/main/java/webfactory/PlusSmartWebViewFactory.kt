package webfactory

import action.NavigationAction
import android.content.Context
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.smart.SmartWebViewUriCreatorFactory
import com.yandex.plus.ui.core.gradient.ResourcesProvider
import converter.ActionConverter
import counter.PlusCounterInteractor
import diagnostic.WebMessagesDiagnostic
import geo.ProductInfoHolder
import com.yandex.plus.home.settings.domain.SettingsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import metrica.PlusSdkConfig
import plusutils.PlusPurchaseState
import purchase.PurchaseConfig
import com.yandex.plus.home.api.IconLoader
import router.StoriesNavigator
import sdk.PlusSdkDependencies
import serviceinfo.DeviceIds
import webstat.WebEventSender
import webviewdiagnostic.WebViewDiagnostic

/** What the home container builds each "smart" page's presenter, its address and its view from. */
internal class PlusSmartWebViewFactory(
    val context: Context,
    val analyticsParams: Map<String, String>,
    val clickCounterConfig: Any?,
    val resourcesProvider: ResourcesProvider,
    val startDataFactory: SmartWebViewUriCreatorFactory,
    val serviceName: String,
    val serviceVersion: String?,
    val appVersion: String,
    val isNightModeEnabled: Boolean,
    val geoLocation: ProductInfoHolder,
    val metricaIdentifiers: PlusSdkConfig,
    val localeProvider: PlusPurchaseState,
    val optionalParams: Map<String, String>,
    val isPaymentAvailable: Boolean,
    val sdkVersion: String,
    val sdkFlagsJson: String?,
    val messageReceiver: WebViewMessageReceiver,
    val messagesAdapter: MessagesAdapter,
    val getSdkFlags: () -> PlusSdkFlags,
    val deviceInfo: DeviceIds?,
    val authorizationInteractor: AuthorizationInteractor,
    val benchmarkTracker: ViewLoadingBenchmark,
    val mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
    val plusSettingsRepository: SettingsRepository,
    val changeSettingsInteractor: ChangePlusSettingsInteractor,
    val webConfig: PlusSdkDependencies.WebViewConfig?,
    val storiesNavigator: StoriesNavigator,
    val stringUrlMapper: ActionConverter<String, NavigationAction>,
    val openUrlMapper: ActionConverter<OutMessage.OpenUrl, NavigationAction>,
    val openSmartMapper: ActionConverter<OutMessage.OpenSmart, NavigationAction>,
    val openNativeSharingMapper: ActionConverter<OutMessage.OpenNativeSharing, NavigationAction>,
    val experimentsProvider: () -> PlusSdkFlags,
    val counterReporter: PlusCounterInteractor,
    val counterStorage: PlusCounterInteractor,
    val metricsReporter: WebEventSender,
    val diagnosticsLogger: WebViewDiagnostic,
    val paymentFlags: PurchaseConfig.PayPlusSettings,
    val diagnosticsReporter: WebMessagesDiagnostic,
    val loggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    val accountFlow: StateFlow<UserState?>,
    val webCacheCleaner: Any?,
    val webViewSourceProvider: Any?,
    val activityLifecycle: ActivityLifecycle,
    val imageLoader: IconLoader,
    val getLanguage: () -> String,
    val webCacheProvider: Any?,
    val displaySettings: Any?,
    val sslErrorHandler: SslErrorResolver,
)
