/*
 * Error callback that fails a CompletableDeferred with the reported cause, so a pending await
 * rethrows it.
 */
package com.yandex.eye.camera.kit

import callbacks.ErrorCallback
import kotlinx.coroutines.CompletableDeferred

internal class FocusErrorListener(private val deferred: CompletableDeferred<Boolean>) : ErrorCallback {
    override fun onError(cause: Throwable) {
        deferred.completeExceptionally(cause)
    }
}
