/*
 * Activates an AppMetrica reporter for the held API key, with logs when logsEnabled is set, and
 * returns it. Caching and exception handling belong to the caller.
 */
package com.yandex.plus.metrica.utils

import android.content.Context
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.IReporter
import io.appmetrica.analytics.ReporterConfig

internal class ReporterCreator(
    private val context: Context,
    private val apiKey: String,
    private val logsEnabled: Boolean,
) : Function0<IReporter> {

    override fun invoke(): IReporter {
        val builder = ReporterConfig.newConfigBuilder(apiKey)
        if (logsEnabled) {
            builder.withLogs()
        }
        // This runs on every creation; the facade's apiKey-keyed cache keeps it from running again
        // once a reporter is cached.
        AppMetrica.activateReporter(
            context,
            builder.build()
        )
        return AppMetrica.getReporter(context, apiKey)
    }

}
