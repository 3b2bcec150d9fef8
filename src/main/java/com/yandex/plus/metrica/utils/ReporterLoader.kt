/*
 * Resolves the plain AppMetrica reporter for one API key through the facade's shared reporter
 * cache and lock. A missing AppMetrica class or a creation failure gives null, and since null is
 * never cached, the next invoke tries again. logsEnabled only matters for the first reporter
 * successfully created for a key.
 */
package com.yandex.plus.metrica.utils

import android.content.Context
import io.appmetrica.analytics.IReporter

internal class ReporterLoader(
    private val facade: Metrica6Facade,
    private val apiKey: String,
    private val context: Context,
    private val logsEnabled: Boolean,
) : Function0<IReporter?> {

    override fun invoke(): IReporter? {
        return facade.getOrCreateInstance<IReporter>(
            key = apiKey,
            lock = facade.reporterLock,
            cache = facade.reporters,
            isInstanceAvailable = ReporterAvailableCheck(
                facade = facade,
            ),
            createInstance = ReporterCreator(
                apiKey = apiKey,
                context = context,
                logsEnabled = logsEnabled,
            ),
            description = "IReporter",
        )
    }

}
