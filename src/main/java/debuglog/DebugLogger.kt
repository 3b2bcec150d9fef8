package debuglog

import logging.Logger

/** Notes for debugging a screen's flow. */
object DebugLogger {
    fun log(message: String) = Logger.log(message)
}
