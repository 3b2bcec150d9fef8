package reporting

import io.appmetrica.analytics.IReporterYandex

/**
 * The bank SDK's event reporter (under the name its callers import): each event goes to the
 * analytics reporter with its parameters.
 */
class IdempotencyTokenManager(private val reporter: IReporterYandex) {

    fun reportEvent(name: String, params: Map<String, Any?>? = null) {
        reporter.reportEvent(name, params)
    }
}
