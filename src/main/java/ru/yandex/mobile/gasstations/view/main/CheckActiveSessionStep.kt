/*
 * Exposes MainViewModel's checkActiveSession as a suspending step by delegating directly to it.
 */
package ru.yandex.mobile.gasstations.view.main

suspend fun MainViewModel.checkActiveSessionStep() {
    checkActiveSession()
}
