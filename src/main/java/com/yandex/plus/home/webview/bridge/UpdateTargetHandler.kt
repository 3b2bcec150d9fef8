/*
 * Runs a suspend callback whenever the update-target notifier emits a set of targets that concerns
 * the pay button.
 */
package com.yandex.plus.home.webview.bridge

import com.yandex.plus.core.state.UpdateTargetEvent
import com.yandex.plus.home.common.utils.collectInScope
import kotlinx.coroutines.CoroutineScope
import com.yandex.plus.core.state.UpdateTargetNotifier

internal class UpdateTargetHandler(
    private val updateTargetNotifier: UpdateTargetNotifier,
    private val onUpdateTarget: suspend () -> Unit
) {

    fun subscribeToUpdates(scope: CoroutineScope) {
        updateTargetNotifier.updates().collectInScope(scope) { setTarget ->
            if (setTarget.contains(UpdateTargetEvent.PAY_BUTTON) || setTarget.contains(UpdateTargetEvent.ALL)) {
                onUpdateTarget()
            }
        }
    }
}
