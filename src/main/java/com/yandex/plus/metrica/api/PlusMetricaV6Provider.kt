/*
 * Serves as the PlusMetricaProvider entry point and builds a PlusMetrica6Impl from caller-supplied
 * configuration. Every instance it returns shares one Metrica6Facade, so that facade's reporter
 * caches, histogram caches and locks are common to all of them.
 */
package com.yandex.plus.metrica.api

import android.content.Context
import com.yandex.plus.core.config.Environment
import com.yandex.plus.metrica.PlusMetrica6Impl
import com.yandex.plus.metrica.utils.Metrica6Facade
import metricaapi.PlusMetrica
import metricaapi.PlusMetricaProvider

public object PlusMetricaV6Provider : PlusMetricaProvider {

    /**
     * The facade is built on the first create() call and reused after that. Kotlin's default lazy
     * mode synchronizes this initialization across threads.
     */
    private val facade: Lazy<Metrica6Facade> = lazy { Metrica6Facade() }

    override fun create(
        context: Context,
        apiKey: String,
        histogramPrefix: String,
        libPackage: String,
        environment: Environment,
        logsEnabled: () -> Boolean,
        pulseNeeded: () -> Boolean,
    ): PlusMetrica {
        // Each call returns a new impl. logsEnabled and pulseNeeded are passed through as
        // unevaluated lambdas.
        return PlusMetrica6Impl(
            context = context,
            facade = facade.value,
            apiKey = apiKey,
            histogramPrefix = histogramPrefix,
            libPackage = libPackage,
            environment = environment,
            logsEnabled = logsEnabled,
            pulseNeeded = pulseNeeded,
        )
    }
}
