package com.yandex.passport.internal.network.exception

import com.yandex.passport.common.exception.NetworkException

/**
 * Open so backend-specific failures can subclass it, and still catchable as NetworkException.
 */
open class FailedResponseException(message: String) : NetworkException(message)
