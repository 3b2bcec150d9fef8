package sdklog

import logging.ILogger

/** The logger that the host hands to the station SDK at start. */
object SdkLogger {
    var logger: ILogger? = null
}
