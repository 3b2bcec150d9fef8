/*
 * Exposes MainViewModel's checkIntroScreen as a suspending step by delegating directly to it.
 */
package ru.yandex.mobile.gasstations.view.main

suspend fun MainViewModel.checkIntroScreenStep() {
    checkIntroScreen()
}
