package errors

import com.dorvivex.darkside.service.LogLevel
import logging.Log2

object Errors {
    /** Logs a case the code does not handle; the flow goes on. */
    fun fail(message: String) = Log2.log(LogLevel.ERROR, null, message)
}
