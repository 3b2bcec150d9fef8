/*
 * Reports whether the AppMetricaYandex and ComponentHistograms classes can be loaded, using the
 * facade's memoized lazy check.
 */
package com.yandex.plus.metrica.utils

internal class ComponentHistogramsAvailableCheck(
    private val facade: Metrica6Facade,
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return facade.componentHistogramsAvailable.value
    }

}
