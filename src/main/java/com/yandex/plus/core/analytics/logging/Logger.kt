package com.yandex.plus.core.analytics.logging

/** The pay SDKs' logger. */
public interface Logger {
    public fun verbose(message: String? = null, throwable: Throwable? = null)
    public fun debug(tag: LogTag, message: String? = null, throwable: Throwable? = null)
    public fun info(tag: LogTag, message: String? = null, throwable: Throwable? = null)
    public fun warning(tag: LogTag, message: String? = null, throwable: Throwable? = null)
    public fun error(tag: LogTag, message: String? = null, throwable: Throwable? = null)
    public fun error(tag: LogTag, message: String?, throwable: Throwable?, eventId: String?)

    /** A plain flow note, logged at debug level. */
    public fun log(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit = debug(tag, message, throwable)
}
