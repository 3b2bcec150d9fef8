package time

/** The wall clock that the messenger's timers and versions read. */
open class Clock {
    /** Milliseconds since the epoch. */
    open fun now(): Long = System.currentTimeMillis()
}
