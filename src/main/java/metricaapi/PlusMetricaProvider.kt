package metricaapi

import android.content.Context
import com.yandex.plus.core.config.Environment

/** Makes the SDK's metrics over the host's metrics library. */
interface PlusMetricaProvider {
    fun create(
        context: Context,
        apiKey: String,
        histogramPrefix: String,
        libPackage: String,
        environment: Environment,
        logsEnabled: () -> Boolean,
        pulseNeeded: () -> Boolean,
    ): PlusMetrica
}
