package errorreporting

import logging.Logger

/** Reports a handled error of the SDK: to the SDK's log. */
object ErrorLogger {
    fun e(throwable: Throwable, message: String) = Logger.error(message, throwable)
}
