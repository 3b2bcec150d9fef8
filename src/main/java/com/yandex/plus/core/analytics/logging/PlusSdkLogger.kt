/*
 * Filters every call by minLevel, then either writes it or builds a reportable entry. The level
 * methods go through write, which prints to logcat and appends a line to PlusLogsStorage.
 * createLogEntry and createEntry only build maps for callers to send, adding either the caller's
 * frame or the current thread. All output carries the one sessionId made when the object first
 * loads.
 */
package com.yandex.plus.core.analytics.logging

import logs.PlusLogsStorage
import android.util.Log
import java.util.UUID

/** The SDK's process-wide logger: writes to logcat and builds the entries that reporters send. */
public object PlusSdkLogger {

    public val sessionId: UUID = UUID.randomUUID()

    /**
     * VERBOSE lets every level through; raising it to INFO, for example, makes debug and verbose
     * calls return without output.
     */
    public var minLevel: PlusLogLevel = PlusLogLevel.VERBOSE

    public class LogEntry(
        public val params: Map<String, Any>,
        public val methodName: String,
        public val lineNumber: Int,
    )

    public class LogBundle(
        public val logData: Map<String, Any>,
        public val threadName: String,
        public val threadId: Long,
    )

    public fun verbose(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit =
        write(PlusLogLevel.VERBOSE, tag, message, throwable)

    public fun debug(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit =
        write(PlusLogLevel.DEBUG, tag, message, throwable)

    public fun log(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit =
        write(PlusLogLevel.DEBUG, tag, message, throwable)

    public fun info(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit =
        write(PlusLogLevel.INFO, tag, message, throwable)

    public fun warn(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit =
        write(PlusLogLevel.WARNING, tag, message, throwable)

    public fun error(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit =
        write(PlusLogLevel.ERROR, tag, message, throwable)

    /** Null when the level is below [minLevel]: nothing is to be reported then. */
    public fun createLogEntry(level: PlusLogLevel, tag: String, message: String?, throwable: Throwable?): LogEntry? {
        if (level < minLevel) return null
        /**
         * Element 0 of a new stack trace is this method, so index 2 is two calls up, the code that
         * called the logging helper. With a shorter trace the method name is empty and the line is
         * 0.
         */
        val caller = Throwable().stackTrace.getOrNull(2)
        return LogEntry(params(level, tag, message, throwable, null), caller?.methodName ?: "", caller?.lineNumber ?: 0)
    }

    public fun createEntry(level: PlusLogLevel, tag: String, message: String?, throwable: Throwable?, eventId: String?): LogBundle? {
        if (level < minLevel) return null
        val thread = Thread.currentThread()
        return LogBundle(params(level, tag, message, throwable, eventId), thread.name, thread.id)
    }

    /**
     * Keys for a null message, throwable or eventId are left out, so a bare entry holds just
     * session_id, level and tag.
     */
    private fun params(level: PlusLogLevel, tag: String, message: String?, throwable: Throwable?, eventId: String?): Map<String, Any> =
        buildMap {
            put("session_id", sessionId.toString())
            put("level", level.name)
            put("tag", tag)
            message?.let { put("message", it) }
            throwable?.let { put("error", it.toString()) }
            eventId?.let { put("event_id", it) }
        }

    private fun write(level: PlusLogLevel, tag: LogTag, message: String?, throwable: Throwable?) {
        if (level < minLevel) return
        // A null message with a throwable prints an empty first line followed by the stack trace.
        Log.println(level.priority, "${tag.groupName}.${tag.name}", message.orEmpty() + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        PlusLogsStorage.add("${level.name} ${tag.groupName}.${tag.name}: ${message.orEmpty()}" + (throwable?.let { " $it" } ?: ""))
    }
}
