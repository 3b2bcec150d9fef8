/*
 * Confirm action for the clear-history dialog, resuming the waiting coroutine with true.
 */
package com.yandex.messaging.ui.timeline

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class ClearHistoryPositiveAction(
    private val resumed: Ref.BooleanRef,
    private val it: Continuation<Boolean>,
) : () -> Unit {
    override
    fun invoke() {
        // Set before resuming so the dismiss listener sharing this flag skips its false result.
        resumed.element = true
        it.resume(true)
    }
}
