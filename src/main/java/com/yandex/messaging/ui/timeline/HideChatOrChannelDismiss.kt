/*
 * Dismiss callback for the hide chat or channel dialog, resuming the waiting coroutine with false
 * on every call.
 */
package com.yandex.messaging.ui.timeline

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HideChatOrChannelDismiss(
    private val it: Continuation<Boolean>,
) : (DialogInterface) -> Unit {
    override
    fun invoke(p1: DialogInterface) {
        it.resume(false)
    }

}
