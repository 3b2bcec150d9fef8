/*
 * Positive-button callback for the hide private chat dialog, resuming the waiting coroutine with
 * true when pressed.
 */
package com.yandex.messaging.ui.timeline

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HidePrivateChatPositiveButton(
    private val it: Continuation<Boolean>,
) : (DialogInterface) -> Unit {
    override
    fun invoke(p1: DialogInterface) {
        it.resume(true)
    }
}
