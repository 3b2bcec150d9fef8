/*
 * Repeats a suspend block inside a coroutine scope taken from the provider, pausing delayMillis
 * between runs, until that scope stops being active.
 */
package com.yandex.plus.home.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class BackgroundRepeater(
    private val block: suspend CoroutineScope.() -> Unit,
    private val delayMillis: Long,
    private val scopeProvider: () -> CoroutineScope
) {

    private val lock = Any()

    @Volatile
    private var scope: CoroutineScope? = null

    /**
     * Each call asks the provider for a scope and starts another loop in it, then overwrites the
     * stored scope reference.
     */
    fun startUnsafe() {
        val newScope = scopeProvider()
        newScope.launch {
            loop(this)
        }
        scope = newScope
    }

    // Runs the block, then waits, for as long as the scope stays active.
    private tailrec suspend fun loop(scope: CoroutineScope) {
        if (!scope.isActive) return

        block.invoke(scope)

        delay(delayMillis)

        // With tailrec this becomes a loop, so long runs don't grow the stack.
        loop(scope)
    }
}
