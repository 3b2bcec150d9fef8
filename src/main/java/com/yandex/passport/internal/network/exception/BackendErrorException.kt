/*
 * Wraps one BackendError in an exception and uses its toString() as the message.
 */
package com.yandex.passport.internal.network.exception

import com.yandex.passport.common.network.BackendError

class BackendErrorException(
    val backendError: BackendError,
) : FailedResponseException(backendError.toString())
