/*
 * Callable that starts a contacts purge: it swaps the brick's purge button for its progress view
 * and posts ClearContactsTask, whose outcome goes to PurgeContactsResultHandler.
 */
package com.yandex.messaging.ui.settings

import android.view.View
import tasks.ClearContactsTask

class PurgeContactsClearAction(
    private val brick: PurgeContactsBrick
) : () -> Unit {
    override fun invoke() {
        brick.apply {
            purgeButton.visibility = View.GONE
            progressView.visibility = View.VISIBLE
            actions.logicHandlerLazy.get()
                .post(ClearContactsTask(actions, PurgeContactsResultHandler(this)))
        }
    }
}
