/*
 * Applies auth state changes to the manager's credential and ignores every other state.
 */
package ru.yandex.mobile.gasstations.services.settings

import auth.AuthState

internal class SettingsManagerAuthHandler(
    private val manager: SettingsManager
) : suspend (AuthState) -> Unit {
    override suspend fun invoke(state: AuthState) {
        when (state) {
            is AuthState.AuthSuccess ->
                manager.credential.value = state.credential
            is AuthState.LoggedOut -> {
                // Runs before the credential is cleared, so onLogout still sees the previous
                // value.
                manager.onLogout()
                manager.credential.value = null
            }
            else -> {}
        }
    }
}
