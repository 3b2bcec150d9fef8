package viewfactory

import accessibility.AccessibilityFocusController
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusBenchmarkComponent
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.webview.PlusHomeComponent
import sdk.PlusSdkDependencies
import uricreator.UriCreatorFactory

/** What the factory of the views for simple web pages is built from; one for each SDK component. */
internal class SimpleViewFactoryProvider(
    val homeComponent: PlusHomeComponent,
    val analyticsComponent: PlusAnalyticsComponent,
    val benchmarkComponent: PlusBenchmarkComponent,
    val uriCreatorFactory: UriCreatorFactory,
    val webViewErrorHandler: SslErrorResolver,
    val activityLifecycle: ActivityLifecycle,
    val accessibilityFocusController: AccessibilityFocusController,
    val webViewConfig: PlusSdkDependencies.WebViewConfig?,
)
