package com.yandex.passport.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** Runs the suspending [block] to its end on this thread, for callers that cannot suspend. */
fun <T> runBlockingForResult(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)
