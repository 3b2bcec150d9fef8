/*
 * Confirm action for the hide chat or channel dialog, resuming the waiting coroutine with true.
 */
package com.yandex.messaging.ui.timeline

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HideChatOrChannelPositiveAction(
    private val it: Continuation<Boolean>,
) : () -> Unit {
    override
    fun invoke() {
        it.resume(true)
    }
}
