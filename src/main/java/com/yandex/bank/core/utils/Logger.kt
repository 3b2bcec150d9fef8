package com.yandex.bank.core.utils

/** The SDK's log, with the details of an error named so. */
object Logger {
    fun error(message: String, throwable: Throwable? = null, details: Any? = null) = logging.Logger.error(message, throwable, details)
}
