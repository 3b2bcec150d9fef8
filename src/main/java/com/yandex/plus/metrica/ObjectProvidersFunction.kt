/*
 * Builds a new Metrica6ObjectProviders on each invoke by copying the held PlusMetrica6Impl's
 * context, facade, API key, library metadata, environment and flags into it.
 */
package com.yandex.plus.metrica

import com.yandex.plus.metrica.utils.Metrica6ObjectProviders

internal class ObjectProvidersFunction(
    private val impl: PlusMetrica6Impl,
) : Function0<Metrica6ObjectProviders?> {

    override fun invoke(): Metrica6ObjectProviders? {
        // Every property is read at invoke time, so the providers reflect the impl's state at the
        // moment they are requested.
        return Metrica6ObjectProviders(
            context = impl.appContext,
            facade = impl.facade,
            apiKey = impl.apiKey,
            histogramPrefix = impl.histogramPrefix,
            libPackage = impl.libPackage,
            libVersion = impl.libVersion,
            environment = impl.environment,
            logsEnabled = impl.logsEnabled,
            pulseNeeded = impl.pulseNeeded,
        )
    }
}
