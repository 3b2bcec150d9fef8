package viewfactory

import accessibility.AccessibilityFocusController
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusBenchmarkComponent
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.PlusHomeComponent
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluator
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import sdk.PlusSdkDependencies
import uricreator.UriCreatorFactory

/** What the factory of the views for "smart" web pages is built from; one for each SDK component. */
internal class SmartViewFactoryProvider(
    val homeComponent: PlusHomeComponent,
    val analyticsComponent: PlusAnalyticsComponent,
    val benchmarkComponent: PlusBenchmarkComponent,
    val uriCreatorFactory: UriCreatorFactory,
    val selectedCardIdSource: () -> String?,
    val inMessageLoggingRulesEvaluator: InMessageLoggingRulesEvaluator,
    val webViewErrorHandler: SslErrorResolver,
    val messagesAdapter: MessagesAdapter,
    val activityLifecycle: ActivityLifecycle,
    val accessibilityFocusController: AccessibilityFocusController,
    val webViewConfig: PlusSdkDependencies.WebViewConfig?,
    val flagsProvider: () -> PlusSdkFlags,
)
