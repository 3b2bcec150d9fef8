package logs

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** The SDK's latest log lines, kept for the service info screen; read and written under [lock]. */
object PlusLogsStorage {
    private const val MAX_EVENTS = 500

    val lock = ReentrantLock()

    val events = ArrayDeque<String>()

    /** Keeps [event], dropping the oldest once [MAX_EVENTS] are kept. */
    fun add(event: String) = lock.withLock {
        if (events.size == MAX_EVENTS) events.removeFirst()
        events.addLast(event)
    }
}
