/*
 * Supplies the manager's SharedPreferences as a function, reading the default preferences for the
 * manager's context each time it is invoked.
 */
package ru.elranor.android.sdk.navigator.services.session

import android.content.SharedPreferences

import androidx.preference.PreferenceManager

internal class SessionManagerPrefManagerInitializer(
    private val manager: SessionManager,
) : () -> SharedPreferences {

    override fun invoke(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(manager.context)

}
