package metrica

import io.appmetrica.analytics.IReporter

/** The payment SDK's AppMetrica reporter, once one is activated ([instance]); its screens resume and pause its session. */
class AppMetricaHolder(private val reporter: IReporter) {
    fun reporter(): IReporter = reporter

    companion object {
        var instance: AppMetricaHolder? = null
    }
}
