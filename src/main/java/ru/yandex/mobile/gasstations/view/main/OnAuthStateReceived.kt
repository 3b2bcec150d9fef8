/*
 * On receiving an auth state, signals orderEvents with Unit, then reruns bootstrap.
 */
package ru.yandex.mobile.gasstations.view.main

import auth.AuthState

fun MainViewModel.onAuthStateReceived(authState: AuthState) {
    orderEvents.value = Unit
    bootstrap()
}
