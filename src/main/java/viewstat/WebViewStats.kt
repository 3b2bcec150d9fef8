package viewstat

import com.yandex.plus.home.analytics.evgen.EvgenAnalytics
import webstat.WebViewStat

/** Loading statistics of one kind of web view, reported under [viewName]. */
abstract class NamedWebViewStat(val analytics: EvgenAnalytics, private val viewName: String) : WebViewStat {
    override fun reportLoadingError(sessionId: String) =
        analytics.trackEvent("PlusHome.$viewName.LoadingError", mapOf("session_id" to sessionId))
}

class HomeWebViewStat(analytics: EvgenAnalytics) : NamedWebViewStat(analytics, "HomeWebView")

class StoriesWebViewStat(analytics: EvgenAnalytics) : NamedWebViewStat(analytics, "StoriesWebView")

class SimpleWebViewStat(analytics: EvgenAnalytics) : NamedWebViewStat(analytics, "SimpleWebView")

class SmartWebViewStat(analytics: EvgenAnalytics) : NamedWebViewStat(analytics, "SmartWebView")

/** Statistics of the plaque widget. */
class PlaqueViewStat(val analytics: EvgenAnalytics)

/** Statistics of the badge widget. */
class BadgeViewStat(val analytics: EvgenAnalytics)
