package ru.yandex.mobile.gasstations.services.settings

import android.content.SharedPreferences
import com.google.android.gms.internal.play_billing.h2
import fd1.SettingsHolder
import kc1.ScopeProvider
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import lc1.AuthState
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import unnamed.SettingsStore

class UserSettingsProvider(
    val preferences: SharedPreferences,
    manager: AuthManager,
    val settingsHolder: SettingsHolder,
    scopes: ScopeProvider
) : h2(3), SharedPreferences.OnSharedPreferenceChangeListener
{

    init {
        // Registers this provider itself, so edits to the keys checked in
        // onSharedPreferenceChanged reach it.
        preferences.registerOnSharedPreferenceChangeListener(this)
        manager
            .observeAccountState()
            .filter { it !is AuthState.Unauthorized }
            .onEach {
                // Unauthorized never gets here, so flags are cleared for every other state that is
                // not AuthSuccess.
                val isAuthenticated = it is AuthState.AuthSuccess

                if (!isAuthenticated)
                {
                    clearFlags()
                }
            }
            .launchIn(scopes.scope)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?)
    {
        // clearFlags removes these same keys, so clearing a key that was set also fires the
        // matching branch here.
        if (key == "isDeveloper")
        {
            (a as SettingsStore).notifyListeners { it.refresh() }
        }
        else if (key == "isDisabled")
        {
            (a as SettingsStore).notifyListeners { it.reset() }
        }
    }

    fun clearFlags()
    {
        preferences
            .edit()
            .remove("isDeveloper")
            .remove("isDisabled")
            .apply()
    }
}
