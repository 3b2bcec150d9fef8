package metrica

import com.yandex.plus.core.analytics.AnalyticsReporter

/** Reports through the provider's reporter, looked up on the first event; events go nowhere without one. */
class MetricaReporterHolder(getProviders: () -> MetricaReportersProvider) : AnalyticsReporter {
    private val reporter by lazy { getProviders().getEventReporter() }

    override fun reportEvent(eventName: String, attributes: Map<String, Any>) {
        reporter?.reportEvent(eventName, attributes)
    }

    override fun reportEvent(eventName: String, value: String) {
        reporter?.reportEvent(eventName, value)
    }
}
