/*
 * Sends errors to a metrics reporter whose API key is chosen by environment. The reporter is
 * activated with logging and then fetched lazily, on the first report call, using the application
 * context.
 */
package ru.yandex.taxi.plaque.utils

import android.content.Context
import com.yandex.metrica.IReporter
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica
import ru.yandex.taxi.plaque.api.dependencies.PlaqueEnvironment

class ErrorReporter(
    context: Context,
    environment: PlaqueEnvironment
) {

    private val apiKey: String = when (environment) {
        PlaqueEnvironment.TESTING -> "<APPMETRICA_TESTING_API_KEY>"
        PlaqueEnvironment.PRODUCTION -> "<APPMETRICA_PRODUCTION_API_KEY>"
    }

    /**
     * Activation must come before getReporter for the same key; the lazy block runs once.
     */
    private val reporter: IReporter by lazy {
        YandexMetrica.activateReporter(
            context.applicationContext,
            ReporterConfig.newConfigBuilder(apiKey).withLogs().build()
        )
        YandexMetrica.getReporter(context.applicationContext, apiKey)
    }

    fun report(
        tag: String,
        message: String,
        throwable: Throwable
    ) {
        reporter.reportError(tag, message, throwable)
    }

}
