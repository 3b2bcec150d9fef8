package performance

import android.os.SystemClock
import logging.Logger

/**
 * Measures how long named steps take; each trace is logged when it stops.
 */
class PerformanceTracker {

    fun startTrace(name: String): TraceSession = TraceSession(name, SystemClock.elapsedRealtime())

    class TraceSession internal constructor(private val name: String, private val startedAt: Long) {
        fun stop() {
            Logger.log("Trace $name took ${SystemClock.elapsedRealtime() - startedAt} ms")
        }
    }
}
