/*
 * Success callback that completes a CompletableDeferred with the focus result, resuming whatever
 * awaits it, as focusAt does.
 */
package com.yandex.eye.camera.kit

import callbacks.SuccessCallback
import kotlinx.coroutines.CompletableDeferred

internal class FocusSuccessListener(private val deferred: CompletableDeferred<Boolean>) : SuccessCallback<Boolean> {
    override fun onSuccess(result: Boolean) {
        deferred.complete(result)
    }
}
