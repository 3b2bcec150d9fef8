package ru.yandex.mobile.gasstations.services.settings

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.services.settings.SettingsListener
import ru.yandex.mobile.gasstations.R

/**
 * The app's settings: the developer settings kept in [preferences] (server, country, debug
 * location, switches) and the user's settings that the station SDK loads from the server, which
 * reach this class as the SDK's settings listener. Every change goes to [changes].
 */
class SettingsManager(
    val context: Context,
    val preferences: SharedPreferences,
) : SettingsListener {

    val apiKey: () -> String = SettingsManagerKeyApi(this)
    val countryKey: () -> String = SettingsManagerKeyCountry(this)
    val routeStationEnabledKey: () -> String = SettingsManagerKeyRouteStationEnabled(this)
    val routeStationShowAllKey: () -> String = SettingsManagerKeyRouteStationShowAll(this)
    val taximeterEnabledKey: () -> String = SettingsManagerKeyTaximeterEnabled(this)
    val userLocationEnabledKey: () -> String = SettingsManagerKeyUserLocationEnabled(this)

    fun debugModeKey(): String = context.getString(R.string.key_debug_mode)

    fun longTapSearchKey(): String = context.getString(R.string.key_long_tap_search)

    sealed class SettingsState {
        data class Loaded(val settings: UserSettings) : SettingsState()
        object NoSettings : SettingsState()
        object Error : SettingsState()
        data class FilterChanged(val filterConfig: FilterConfig?) : SettingsState()
        object DebugLocationChanged : SettingsState()
    }

    private val mutableChanges = MutableSharedFlow<SettingsState>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val changes: SharedFlow<SettingsState> = mutableChanges

    /** The user's settings from the server; null until they are loaded. */
    var userSettings: UserSettings? = null
        private set

    /** The signed-in user's credential, as the app's sign-in hands it on (SettingsManagerAuthHandler); null when signed out. */
    val credential = MutableStateFlow<UserCredential?>(null)

    /** On sign-out (AuthState.LoggedOut) the user's settings from the server are dropped: they were the signed-out user's. */
    fun onLogout() {
        userSettings = null
    }

    private var selectedEnvironment: TankerSdkEnvironment? = null

    /**
     * The station server: the one chosen in the developer settings (key_api), production when none
     * was chosen.
     */
    var environment: TankerSdkEnvironment
        get() = selectedEnvironment ?: environmentFromPreferences()
        set(value) {
            selectedEnvironment = value
        }

    // The debug location's keys: a change moves the app's location to the new point.
    private val debugLocationListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "debugLatitude" || key == "debugLongitude" || key == userLocationEnabledKey()) {
            mutableChanges.tryEmit(SettingsState.DebugLocationChanged)
        }
    }

    init {
        preferences.registerOnSharedPreferenceChangeListener(debugLocationListener)
    }

    /** The debug location is used only while its developer switch is on. */
    fun isDebugEnabled(): Boolean = preferences.getBoolean(userLocationEnabledKey(), false)

    /** At start the map goes to the user's location unless a debug location stands in for it. */
    fun shouldMoveToLocation(): Boolean = !isDebugEnabled()

    fun observeSettings(): Flow<UserSettings> =
        changes.filterIsInstance<SettingsState.Loaded>()
            .map { it.settings }
            .onStart { userSettings?.let { emit(it) } }

    fun refreshSettings() {
        TankerSdk.settings.refreshSettings()
    }

    fun getFilterConfig(): FilterConfig? = TankerSdk.settings.getFilter()

    /** Clears the developer settings: the stored ones and the server chosen in this run. */
    fun reset() {
        selectedEnvironment = null
        preferences.edit()
            .remove(apiKey())
            .remove(context.getString(R.string.key_custom_url))
            .remove(context.getString(R.string.key_is_black_box))
            .remove(debugModeKey())
            .remove(userLocationEnabledKey())
            .remove(longTapSearchKey())
            .apply()
    }

    override fun onSettingsUpdated(settings: UserSettings) {
        userSettings = settings
        mutableChanges.tryEmit(SettingsState.Loaded(settings))
    }

    override fun onNoSettings() {
        mutableChanges.tryEmit(SettingsState.NoSettings)
    }

    override fun onFilterChanged(filterConfig: FilterConfig?) {
        mutableChanges.tryEmit(SettingsState.FilterChanged(filterConfig))
    }

    override fun onSyncFailed() {
        mutableChanges.tryEmit(SettingsState.Error)
    }

    private fun environmentFromPreferences(): TankerSdkEnvironment {
        val custom = {
            TankerSdkEnvironment.Custom(
                preferences.getString(context.getString(R.string.key_custom_url), null)
                    ?: TankerSdkEnvironment.Production.url,
                preferences.getBoolean(context.getString(R.string.key_is_black_box), false),
            )
        }
        return when (preferences.getString(apiKey(), null)) {
            "Testing" -> TankerSdkEnvironment.Testing
            "PreStable" -> TankerSdkEnvironment.PreStable
            "Debug" -> TankerSdkEnvironment.Debug
            "Custom" -> custom()
            else -> TankerSdkEnvironment.Production
        }
    }
}
