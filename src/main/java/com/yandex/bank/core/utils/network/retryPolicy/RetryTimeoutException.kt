package com.yandex.bank.core.utils.network.retryPolicy

import com.yandex.bank.core.utils.ext.ErrorResponseException

/** Retries of a request ran out of time. */
sealed class RetryTimeoutException(message: String) : Exception(message) {
    /** The server kept answering with an error, the last being [lastError]. */
    class ServiceUnresponsive(val lastError: ErrorResponseException) : RetryTimeoutException("Service unresponsive: ${lastError.message}")
}
