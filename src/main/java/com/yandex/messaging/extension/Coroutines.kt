/*
 * Runs block, then waits so the whole call lasts at least intervalMillis.
 */
package com.yandex.messaging.extension

suspend fun <T> withThrottle(intervalMillis: Long, block: suspend () -> T): T {
    val start = System.currentTimeMillis()
    val result = block()
    // With 500 ms and a 200 ms block, this waits 300; overruns wait 0.
    val delay = intervalMillis - (System.currentTimeMillis() - start)
    kotlinx.coroutines.delay(if (delay < 0) 0 else delay)
    return result
}
