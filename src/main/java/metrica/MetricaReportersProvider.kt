package metrica

import com.yandex.plus.core.analytics.AnalyticsReporter

/** The metrics reporter that the SDK's events go to; null when the host has no metrics library. */
fun interface MetricaReportersProvider {
    fun getEventReporter(): AnalyticsReporter?
}
