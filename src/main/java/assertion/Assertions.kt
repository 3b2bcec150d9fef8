package assertion

import logging.Logger

/** A state the code does not expect: logged as an error, the screen goes on. */
object Assertions {
    fun fail(message: String, extra: Any? = null) = Logger.error(message, data = extra)
}
