package reporting

import logging.Logger

/** Reports a server answer the code cannot use. */
fun reportFailure(message: String) = Logger.report(message)
