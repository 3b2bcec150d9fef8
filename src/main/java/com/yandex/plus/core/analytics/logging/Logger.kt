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

    /** Info that stays on the device: written to logcat, sent to no reporter. */
    public fun infoLocal(tag: LogTag, message: String? = null, throwable: Throwable? = null): Unit =
        PlusSdkLogger.info(tag, message, throwable)
}
