/*
 * Runs suspend actions on the main dispatcher against the first value of
 * LastOpenActivityProvider.lastOpenedActivity. A SupervisorJob keeps one failing action from
 * cancelling the others.
 */
package com.yandex.plus.home.common.utils

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class ActivityRequiredActionLauncherImpl(mainDispatcher: CoroutineDispatcher) {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(mainDispatcher + job)

    fun launch(action: suspend (activity: Activity) -> Unit) {
        scope.launch {
            // first() suspends until the flow emits; if that value is null, the action is skipped.
            LastOpenActivityProvider.lastOpenedActivity.first()?.let {
                action(it)
            }
        }
    }

}
