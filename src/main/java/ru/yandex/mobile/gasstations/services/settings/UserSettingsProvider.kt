/*
 * Keeps two preference flags in step with the sign-in state and passes their changes on to
 * registered observers. At construction it registers itself as a preference listener and collects
 * the account state flow in the application scope. Any emitted state other than Unauthorized or
 * AuthSuccess removes the isDeveloper and isDisabled keys. A write to either key, from anywhere,
 * becomes an onSignedIn or onSignedOut call on the observers.
 */
package ru.yandex.mobile.gasstations.services.settings

import android.content.SharedPreferences
import credentials.CredentialStore
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import scope.ApplicationScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import auth.AuthState
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ui.DefaultUiCameraModeViewImpl
import ru.elranor.android.sdk.navigator.utils.ObserverList

class UserSettingsProvider(
    val preferences: SharedPreferences,
    manager: AuthManager,
    val settingsHolder: CredentialStore,
    scopes: ApplicationScope
) : ObserverList<DefaultUiCameraModeViewImpl>(), SharedPreferences.OnSharedPreferenceChangeListener
{

    init {
        preferences.registerOnSharedPreferenceChangeListener(this)
        manager
            .observeAccountState()
            .filter { it !is AuthState.Unauthorized }
            .onEach {
                val isAuthenticated = it is AuthState.AuthSuccess

                if (!isAuthenticated)
                {
                    clearFlags()
                }
            }
            .launchIn(scopes.coroutineScope())
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?)
    {
        // Keys are matched by exact string, so a change to any other key, or a null key, notifies
        // nobody.
        if (key == "isDeveloper")
        {
            notifyObservers { it.onSignedIn() }
        }
        else if (key == "isDisabled")
        {
            notifyObservers { it.onSignedOut() }
        }
    }

    /** The user's settings from the station server, or null before they are loaded. */
    val userSettings: UserSettings? get() = TankerSdk.settings.getSettings()

    // Removing a stored key is itself a preference change, so clearing can reach observers through
    // onSharedPreferenceChanged.
    fun clearFlags()
    {
        preferences
            .edit()
            .remove("isDeveloper")
            .remove("isDisabled")
            .apply()
    }
}
