package metrica

import com.yandex.plus.core.analytics.AnalyticsSink

/** The host's analytics that follow the signed-in user; null when it has none. */
fun interface MetricaUserConsumerProvider {
    fun getUserConsumer(): AnalyticsSink?
}
