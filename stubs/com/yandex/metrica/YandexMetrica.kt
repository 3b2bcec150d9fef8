// Stand-in for the legacy AppMetrica API (com.yandex.metrica): the same reporters as the stand-in
// io.appmetrica.analytics.AppMetrica (reports kept in its ReportLog), under the old names.
package com.yandex.metrica

import android.content.Context
import io.appmetrica.analytics.AppMetrica

interface IReporter {
    fun reportEvent(eventName: String)
    fun reportEvent(eventName: String, jsonValue: String?)
    fun reportEvent(eventName: String, attributes: Map<String, Any?>?)
    fun reportError(message: String, error: Throwable?)
    fun reportError(identifier: String, message: String?, error: Throwable?)
    fun reportUnhandledException(exception: Throwable)
    fun resumeSession()
    fun pauseSession()
}

typealias ReporterConfig = io.appmetrica.analytics.ReporterConfig

object YandexMetrica {
    /**
     * Only the config's API key is used, to create the reporter that ReportLog records under; the
     * library also applies the config's other settings, such as logs.
     */
    @JvmStatic fun activateReporter(context: Context, config: ReporterConfig) {
        getReporter(context, config.apiKey)
    }

    @JvmStatic fun getReporter(context: Context, apiKey: String): IReporter =
        AppMetrica.getReporter(context, apiKey) as IReporter
}

object YandexMetricaInternal {
    @JvmStatic fun getUuid(context: Context): String = AppMetrica.getUuid(context)

    @JvmStatic fun getDeviceId(context: Context): String? = AppMetrica.getDeviceId(context)
}
