package reporting

import logging.Logger

/** Reports each retry of a call to the bank's server. */
internal class RetrofitCallReporter {
    fun reportRetry(requestName: String, attempt: Int, error: Throwable) =
        Logger.report("Retrying $requestName after attempt $attempt", info = error.message)
}
