package rtm

import logging.Logger

/** Sends the SDK's errors to the log. */
class RtmReporter {
    fun report(error: RtmError) = Logger.report("Request failed", info = error)
}
