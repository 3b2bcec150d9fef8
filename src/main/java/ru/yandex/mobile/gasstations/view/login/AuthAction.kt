/*
 * Kinds of authentication request that AuthActivity can be started for.
 */
package ru.yandex.mobile.gasstations.view.login

enum class AuthAction {
    Login,
    Logout,
    RequestNewToken,
}
