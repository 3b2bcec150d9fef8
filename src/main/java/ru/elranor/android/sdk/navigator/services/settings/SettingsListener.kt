package ru.elranor.android.sdk.navigator.services.settings

import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.models.data.UserSettings

/** The host's side of the user settings: told each new answer, each filter change and a failed first sync. */
interface SettingsListener {
    fun onSettingsUpdated(settings: UserSettings)
    fun onNoSettings()
    fun onFilterChanged(filterConfig: FilterConfig?)
    fun onSyncFailed()
}
