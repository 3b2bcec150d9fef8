package metrica

import com.yandex.plus.core.analytics.CommunicationFullScreenInfoBinding

/** The host's analytics session binding; null when it has none. */
fun interface MetricaSessionControllerProvider {
    fun getSessionController(): CommunicationFullScreenInfoBinding?
}
