/*
 * Sends an SMS or other confirmation code for a phone number by repacking the caller's Params into
 * SmsCodeSendingRequest.Params and running that request on the io dispatcher. The only data added
 * along the way is the application details read from ApplicationDetailsProvider on each run.
 */
package com.yandex.passport.internal.usecase

import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.ConfirmMethod
import com.yandex.passport.internal.network.backend.requests.SmsCodeSendingRequest
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import domain.SuspendUseCase
import logging.Logger

internal class SmsCodeSendingUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val smsCodeSendingRequest: SmsCodeSendingRequest,
    private val applicationDetailsProvider: ApplicationDetailsProvider
) : SuspendUseCase<SmsCodeSendingUseCase.Params, PhoneConfirmationResult>(coroutineDispatchers.io) {

    /**
     * Returns the request's Result as is, with no retry or mapping, so failures reach the caller
     * untouched.
     */
    override suspend fun run(params: Params): Result<PhoneConfirmationResult> {
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "execute")
        }
        // Arguments are positional and must stay in the request's declared order. getDetails() is
        // called fresh on every send.
        return smsCodeSendingRequest.execute(
            SmsCodeSendingRequest.Params(
                params.environment,
                params.trackId,
                params.phoneNumber,
                params.language,
                params.country,
                applicationDetailsProvider.getDetails(),
                params.confirmMethod,
                params.authBySms
            )
        )
    }

    /**
     * phoneNumber and country may be null and are forwarded unchanged. authBySms is passed through
     * as a flag next to confirmMethod.
     */
    data class Params(
        val environment: Environment,
        val trackId: String,
        val phoneNumber: String?,
        val language: String,
        val country: String?,
        val confirmMethod: ConfirmMethod,
        val authBySms: Boolean,
    )
}
