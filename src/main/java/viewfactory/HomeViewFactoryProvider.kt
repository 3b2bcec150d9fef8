package viewfactory

import accessibility.AccessibilityFocusController
import brand.BrandTypeProvider
import com.yandex.payment.sdk.ui.view.WebViewSettings
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusBenchmarkComponent
import com.yandex.plus.home.api.PlusDataComponent
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.PlusHomeComponent
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import sdk.PlusSdkDependencies
import uricreator.UriCreatorFactory

/** What the factory of the views for the home page (and the stories) is built from; one for each SDK component. */
internal class HomeViewFactoryProvider(
    val homeComponent: PlusHomeComponent,
    val analyticsComponent: PlusAnalyticsComponent,
    val benchmarkComponent: PlusBenchmarkComponent,
    val webViewSettings: WebViewSettings?,
    val uriCreatorFactory: UriCreatorFactory,
    val payAdapter: PlusPaySdkAdapter,
    val brandTypeProvider: BrandTypeProvider,
    val selectedCardIdSource: () -> String?,
    val inMessageLoggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    val webViewErrorHandler: SslErrorResolver,
    val messagesAdapter: MessagesAdapter,
    val sdkModulesManager: PlusDataComponent.SdkModulesManager,
    val activityLifecycle: ActivityLifecycle,
    val accessibilityFocusController: AccessibilityFocusController,
    val webViewConfig: PlusSdkDependencies.WebViewConfig?,
    val flagsProvider: () -> PlusSdkFlags,
)
