package sdk

import android.content.Context
import cm0.WebViewSettings
import com.yandex.plus.core.config.Environment
import locale.LocaleProvider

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

    /** Makes the plaque widget's component. */
    fun interface PlaqueComponentFactory {
        fun create(): Any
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
