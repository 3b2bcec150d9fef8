/*
 * Returns the country key string resource, resolved through the manager's context on each call.
 */
package ru.yandex.mobile.gasstations.services.settings

import ru.yandex.mobile.gasstations.R

internal class SettingsManagerKeyCountry(private val manager: SettingsManager) : Function0<String> {
    override fun invoke(): String = manager.context.getString(R.string.key_country)
}
