package sdk

import android.content.Context
import com.yandex.payment.sdk.ui.view.WebViewSettings
import com.yandex.plus.core.config.Environment
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.home.api.IconLoader
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.api.location.GeoPoint
import com.yandex.plus.home.badge.BadgeAmountPreferences
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.ui.core.theme.PlusTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import locale.LocaleProvider
import plusinfo.PlusInfo
import reporting.EventReporter
import router.ActionRouter
import theme.ThemedContextConverter
import viewstat.PlaqueViewStat

/** What the host hands the SDK when creating it. */
interface PlusSdkDependencies : AnalyticsDependencies {
    val context: Context
    val environment: Environment
    val serviceName: String
    val versionName: String
    val packageName: String
    val localeProvider: LocaleProvider

    /** Adds the user's authorization to a link for a top-level domain and uid. */
    val getAuthorizedUrl: (String, String, Long) -> String

    /** The host's own way to open a link, true when it opened it; null when the SDK opens links itself. */
    val externalLinkOpener: ((String) -> Boolean)?
    val plaqueComponentFactory: PlaqueComponentFactory?
    val plaqueSettings: PlaqueSettings?
    val salesConfig: SalesConfig?
    val homeThemes: HomeThemes
    val webViewSettings: WebViewSettings?
    val webViewConfig: WebViewConfig?

    /** The theme that the host asks for the SDK's views. */
    val theme: StateFlow<PlusTheme>

    /** Loads the pictures of the SDK's pages. */
    val imageLoader: IconLoader

    /** Makes the pay SDK's adapter that the SDK's pay buttons and analytics go through. */
    val payAdapterFactory: PayAdapterFactory

    /** The signed-in user's uid, null when signed out. */
    val passportUid: StateFlow<Long?>

    /** Params that the host adds to every analytics event. */
    val additionalParams: () -> Map<String, Any> get() = ::emptyMap
    val location: StateFlow<GeoPoint?>? get() = null
    val cache: okhttp3.Cache? get() = null
    val httpClientBuilder: okhttp3.OkHttpClient.Builder? get() = null
    val hostScheme: String? get() = null
    val testIdsOverride: String? get() = null
    val hostProviders: Any? get() = null
    val source: String? get() = null
    val bankSdkProvider: Any? get() = null

    fun interface PayAdapterFactory {
        fun create(dispatchersProvider: DispatchersProvider): PlusPaySdkAdapter
    }

    /**
     * Makes the plaque widget's component from the plaque dependencies that the SDK resolves.
     * plaqueDataStore is the SDK's internal PlusDataComponent.PlaqueDataStore.
     */
    fun interface PlaqueComponentFactory {
        fun create(
            contextConverter: ThemedContextConverter,
            salesConfig: SalesConfig?,
            homeTheme: StateFlow<PlusTheme>,
            badgeAmountRepository: BadgeAmountPreferences,
            plusInfoFlowSource: () -> Flow<PlusInfo?>,
            plaqueDataStore: Any,
            plaqueSettings: PlaqueSettings?,
            badgeRouter: ActionRouter,
            plaqueAnalytics: PlaqueViewStat,
            eventsTrackerSource: () -> EventReporter,
            activityLifecycle: ActivityLifecycle,
        ): Any
    }

    /** How the plaque widget is set up. */
    interface PlaqueSettings

    /** The host's sales settings for the pay buttons. */
    interface SalesConfig

    /** The web views' host-side configuration. */
    interface WebViewConfig

    /** The theme styles that the host asks for the home page. */
    interface HomeThemes {
        fun lightTheme(): Int
        fun darkTheme(): Int
    }
}
