/*
 * Builds a new metricaids.IdsProvider around the held PlusMetrica6Impl on each invoke.
 */
package com.yandex.plus.metrica

internal class IdsProviderFunction(
    private val impl: PlusMetrica6Impl,
) : Function0<metricaids.IdsProvider> {

    override fun invoke(): metricaids.IdsProvider {
        return metricaids.IdsProvider(
            impl,
        )
    }
}
