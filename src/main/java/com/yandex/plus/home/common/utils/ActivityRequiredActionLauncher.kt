/*
 * Runs a caller's action against the most recently opened activity, on the main dispatcher, once
 * the last-opened-activity flow gives its first value.
 */
package com.yandex.plus.home.common.utils

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class ActivityRequiredActionLauncher(mainDispatcher: CoroutineDispatcher) {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(mainDispatcher + job)

    fun launch(action: (Activity) -> Unit) {
        scope.launch {
            val activity = LastOpenActivityProvider.lastOpenedActivity.first()
            // A null activity skips the action.
            activity?.let(action)
        }
    }
}
