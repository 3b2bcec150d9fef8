/*
 * Returns the route-station-enabled key string resource, read from the manager's context on each
 * invocation.
 */
package ru.yandex.mobile.gasstations.services.settings

import ru.yandex.mobile.gasstations.R

internal class SettingsManagerKeyRouteStationEnabled(
    private val manager: SettingsManager
) : Function0<String> {
    override fun invoke(): String = manager
        .context
        .getString(R.string.key_route_station_enable)
}
