/*
 * Suspends the caller for a fixed 250 ms without blocking a thread.
 */
package ru.yandex.mobile.gasstations.view.main

import kotlinx.coroutines.delay

    internal suspend fun processDeeplinkDelay() = delay(250)
