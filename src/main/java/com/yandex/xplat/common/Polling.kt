package com.yandex.xplat.common

import android.os.SystemClock
import java.util.Timer
import kotlin.concurrent.schedule

/** Stops a poll: a poll whose token is [cancelled] makes no more requests and fails. */
class CancellationToken {
    @Volatile
    var cancelled = false
}

class PollingInterval(val millis: Long)

/** How a poll goes: at most [retries] requests (no limit when null), [interval] apart, for at most [timeout] ms. */
class PollingOptions(val retries: Int?, val interval: PollingInterval, val timeout: Long?, val cancellationToken: CancellationToken?)

/** What a poll's handler makes of an answer: ask again, or stop with it. */
enum class PollingStep { retry, done }

private val pollingTimer by lazy { Timer("xplat-polling", true) }

/**
 * Sends [request] until [handle] takes its answer as final, then settles with that answer. It fails with the
 * request's or the handler's error, or when it is cancelled, times out or runs out of retries.
 */
fun <T> poll(request: () -> Promise<T>, handle: (T) -> PollingStep, options: PollingOptions): Promise<T> {
    val out = Promise<T>()
    // Time since boot, deep sleep included.
    val deadline = options.timeout?.let { SystemClock.elapsedRealtime() + it }
    var attempts = 0
    fun attempt() {
        if (options.cancellationToken?.cancelled == true) return out.reject(YSError("Polling was cancelled", null))
        attempts++
        request().subscribe({ answer ->
            runCatching { handle(answer) }.fold({ step ->
                when {
                    step == PollingStep.done -> out.resolve(answer)
                    deadline != null && SystemClock.elapsedRealtime() >= deadline -> out.reject(YSError("Polling timed out", null))
                    options.retries != null && attempts >= options.retries -> out.reject(YSError("Polling ran out of retries", null))
                    else -> pollingTimer.schedule(options.interval.millis) { attempt() }
                }
            }, out::reject)
        }, out::reject)
    }
    attempt()
    return out
}

/** The core's log. */
object Log {
    fun error(message: String) {
        android.util.Log.e("xplat", message)
    }
}
