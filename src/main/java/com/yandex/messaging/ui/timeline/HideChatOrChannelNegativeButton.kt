/*
 * Negative-button callback for the hide chat or channel dialog, resuming the waiting coroutine
 * with false, as dismissing does.
 */
package com.yandex.messaging.ui.timeline

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HideChatOrChannelNegativeButton(
    private val it: Continuation<Boolean>,
) : (DialogInterface) -> Unit {
    override
    fun invoke(p1: DialogInterface) {
        it.resume(false)
    }

}
