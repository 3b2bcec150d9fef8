/*
 * Reports whether the AppMetrica class loaded, which gates creation of plain reporters.
 */
package com.yandex.plus.metrica.utils

internal class ReporterAvailableCheck(
    private val facade: Metrica6Facade
): Function0<Boolean> {

    override fun invoke(): Boolean {
        return facade.isMetricaAvailable()
    }

}
