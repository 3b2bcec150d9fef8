/*
 * Declares settings operations covering user settings, the chosen fuel id, a stored filter config
 * and support settings.
 */
package ru.elranor.android.sdk.navigator.services.settings

import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.models.data.UserSettings

internal interface SettingsService {
    /**
     * The callback gets a Boolean result and defaults to a no-op, so callers may skip it.
     */
    fun setFuelId(
        fuelId: String?,
        completed: (Boolean) -> Unit = {},
    )

    fun publishSettings()
    fun syncWithCurrentSettings()
    fun setListener(listener: SettingsListener?)
    fun cancelJobs()
    fun saveFilter(filterConfig: FilterConfig?)
    fun getFilter(): FilterConfig?
    fun getSupportSettings(): SupportSettings
    fun refreshSettings()
    fun reset()
    fun getSettings(): UserSettings?
}
