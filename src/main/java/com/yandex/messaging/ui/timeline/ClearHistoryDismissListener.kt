/*
 * Dismiss callback for the clear-history dialog, resuming the waiting coroutine with false.
 */
package com.yandex.messaging.ui.timeline

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class ClearHistoryDismissListener(
    private val resumed: Ref.BooleanRef,
    private val it: Continuation<Boolean>,
) : (DialogInterface) -> Unit {
    override
    /**
     * Checks the flag shared with the positive action, so a dismiss after confirming does not
     * resume the continuation a second time.
     */
    fun invoke(p1: DialogInterface) = if (!resumed.element) {
        it.resume(false)
    } else {
        Unit
    }

}
