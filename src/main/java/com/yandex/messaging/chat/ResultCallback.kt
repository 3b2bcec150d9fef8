package com.yandex.messaging.chat

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Hands a message call's outcome, whether the server did it, to the coroutine that waits on the call. */
class ResultCallback(private val continuation: CancellableContinuation<Boolean>) {
    fun onResult(success: Boolean) {
        if (continuation.isActive) continuation.resume(success)
    }
}
