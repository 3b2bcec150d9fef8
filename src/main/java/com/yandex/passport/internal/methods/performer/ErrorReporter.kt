package com.yandex.passport.internal.methods.performer

import android.util.Log
import com.yandex.passport.api.exception.PassportException
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.network.exception.FailedResponseException
import java.io.IOException

/**
 * Hands an application a method's failure as the exception it is documented to throw: each
 * argument of [wrap] is what one kind of failure becomes; a null one leaves that kind as it is.
 * A failure of no known kind is logged.
 */
class ErrorReporter {

    fun Throwable.wrap(
        onPassport: Throwable?,
        onFailedResponse: Throwable?,
        onBackendError: Throwable?,
        onIo: Throwable?,
        onOther: Throwable?,
    ): Throwable = when (this) {
        is PassportException -> onPassport
        is BackendErrorException -> onBackendError ?: onFailedResponse
        is FailedResponseException -> onFailedResponse
        is IOException -> onIo
        else -> onOther.also { Log.e("Passport", "Method failed", this) }
    } ?: this
}
