/*
 * Sends SDK errors to the SDK's log.
 */
package errorreporting

import errorevents.AppErrors
import logging.Logger

object ErrorReporter {
    @JvmStatic
    fun report(error: AppErrors) {
        Logger.error(error.message, error.cause)
    }

    @JvmStatic
    fun reportError(error: Throwable) {
        // A throwable without a message is logged under its class name instead.
        Logger.error(error.message ?: error.javaClass.name, error)
    }
}
