/*
 * Runs the track-id authorization use case on the calling thread and converts a successful result
 * into a master account. Any failure is replaced by an exception that the error reporter picks
 * from the candidates it is given.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.api.exception.PassportFailedResponseException
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.usecase.authorize.AuthorizeByTrackIdUseCase
import kotlinx.coroutines.runBlocking

internal class AuthorizeByTrackIdPerformer(
    private val useCase: AuthorizeByTrackIdUseCase,
    private val errorReporter: ErrorReporter
) {

    /**
     * runBlocking holds the caller's thread until the use case finishes, and the outcome is
     * returned as a Result.
     */
    fun performMethod(method: PassportMethod.AuthorizeByTrackId) = runBlocking {
        useCase
            .execute(AuthorizeByTrackIdUseCase.TrackIdParams(method.argument.value))
            .map { it.toMaster() }
            .recoverCatching { throwable ->
                throw with(errorReporter) {
                    // recoverCatching catches whatever is thrown here, so the exception chosen by
                    // wrap becomes the failure of the returned Result. The candidates are one
                    // exception built from the message and one wrapping the original throwable.
                    throwable.wrap(
                        null,
                        PassportFailedResponseException(throwable.message.orEmpty()),
                        null,
                        PassportIOException(throwable),
                        null,
                    )
                }
            }
    }
}
