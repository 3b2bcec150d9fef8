/*
 * Wraps the change-phone network calls in three operations a screen can drive: sending an SMS
 * code, submitting it, and polling the application's status. Each request goes through
 * executeRequest and is unwrapped with fold, so failures stay a Result.failure while successful
 * bodies become domain entities. Polling is handed to ApplicationRepository.poll, which gets a
 * block that fetches one status snapshot and writes the mapped PollingResult into the flow it is
 * given. The class keeps no mutable state. Idempotency tokens and the applicationId come from the
 * caller.
 */
package com.yandex.bank.sdk.screens.registration.data

import com.yandex.bank.core.utils.dto.toBanksResult
import com.yandex.bank.core.utils.dto.toEntityResult
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.ext.executeRequest
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.fromStringOrEmpty
import com.yandex.bank.sdk.common.entities.ChangePhoneApplicationStatusEntity
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.dto.ApplicationSubmitCodeRequest
import com.yandex.bank.sdk.network.dto.changephone.ChangePhoneApplicationStatusRequest
import com.yandex.bank.sdk.network.dto.changephone.ChangePhoneSendCodeRequest
import com.yandex.bank.sdk.network.dto.changephone.ChangePhoneSendCodeResponse
import com.yandex.bank.sdk.network.dto.changephone.ChangePhoneSubmitCodeResponse
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import kotlinx.coroutines.flow.Flow
import com.yandex.bank.sdk.common.repositiories.applications.ApplicationRepository
import polling.PollingResult
import ru.yandex.mobile.gasstations.R
import results.BanksResult

/**
 * Holds only the Api and ApplicationRepository it is given. Every method builds its request from
 * its arguments.
 */
internal class ChangePhoneRepository(
    private val api: Api,
    private val applicationRepository: ApplicationRepository,
) {

    /**
     * Sends the change-phone SMS code and reports whether sending worked, how long to wait before
     * resending, and the masked phone to show.
     */
    suspend fun requestOtp(
        phone: String,
        idempotencyToken: String,
    ): Result<OtpResponseDataEntity> {
        // A failed request is passed through unchanged by onFailure. Only a successful body
        // reaches toEntityResult and the status mapping.
        return executeRequest {
            api.changePhoneSendCode(
                idempotencyToken = idempotencyToken,
                request = ChangePhoneSendCodeRequest(phone)
            )
        }.fold(
            onSuccess = {
                it.toEntityResult {
                    // A missing resend delay becomes 0 seconds, and the
                    // code format is always four digits whatever the phone.
                    OtpResponseDataEntity(
                        status = when (status) {
                            ChangePhoneSendCodeResponse.SendStatus.SUCCESS -> {
                                OtpResponseDataEntity.Status.OK
                            }
                            // A conflict and an unknown send status both become FAILED, so the
                            // caller cannot tell them apart from this entity.
                            ChangePhoneSendCodeResponse.SendStatus.STATUS_CONFLICT,
                            ChangePhoneSendCodeResponse.SendStatus.UNKNOWN -> {
                                OtpResponseDataEntity.Status.FAILED
                            }
                        },
                        seconds = (seconds ?: 0).toLong(),
                        phoneNumber = maskedPhone,
                        codeFormat = OtpResponseDataEntity.CodeFormat.DIGIT_4,
                    )
                }
            },
            onFailure = { Result.failure(it) },
        )
    }

    /**
     * Each time poll runs the block, it makes one status request and replaces statusFlow.value
     * with the mapped result. The returned flow is whatever poll builds around that.
     */
    suspend fun startPolling(
        applicationId: String,
        config: PollerConfig,
        pollDelay: SimplePoller.PollDelay,
    ): Flow<PollingResult<ChangePhoneApplicationStatusEntity>> =
        applicationRepository.poll(
            applicationId,
            config,
            pollDelay
        ) { statusFlow ->
            val response = checkNotNull(
                executeRequest {
                    // If this request fails, or its conversion yields a failure, getOrNull returns
                    // null and checkNotNull throws IllegalStateException from inside the polling
                    // block.
                    api.changePhoneGetApplicationStatus(
                        changePhoneApplicationStatusRequest = ChangePhoneApplicationStatusRequest(
                            applicationId = applicationId
                        )
                    )
                }.fold(
                    onSuccess = {
                        it.toBanksResult {
                            // The value is always wrapped in Result.success, so the getOrThrow
                            // further down only sees a success built here.
                            Result.success(
                                ChangePhoneApplicationStatusEntity(
                                    // Picks the entity status whose backend name matches the response status
                                    status = ChangePhoneApplicationStatusEntity.Status.values().firstOrNull { entityStatus ->
                                        entityStatus.status == status.name
                                    } ?: throw IllegalStateException("Unexpected status $status"),
                                    title = title.fromStringOrEmpty(),
                                    description = description.fromStringOrEmpty(),
                                    supportUrl = supportUrl
                                )
                            )
                        }
                    },
                    onFailure = { Result.failure(it) },
                ).getOrNull()
            )

            // A status response is split three ways. Still-running states carry text for the
            // waiting screen, finished states carry the whole entity, and anything else becomes
            // Failed with the server's text.
            statusFlow.value = when (response) {
                is BanksResult.Success -> {
                    val data = response.value.getOrThrow()
                    when (data.status) {
                        // SMS_VERIFIED counts as still in progress, not as done.
                        ChangePhoneApplicationStatusEntity.Status.PROCESSING,
                        ChangePhoneApplicationStatusEntity.Status.SMS_VERIFIED -> {
                            PollingResult.Processing(
                                data.title,
                                data.description,
                                data.supportUrl
                            )
                        }
                        // READY_FOR_CONFIRMATION is treated the same as SUCCESS, and the full
                        // entity is handed to the caller.
                        ChangePhoneApplicationStatusEntity.Status.SUCCESS,
                        ChangePhoneApplicationStatusEntity.Status.READY_FOR_CONFIRMATION -> {
                            PollingResult.Success(data)
                        }
                        ChangePhoneApplicationStatusEntity.Status.FAILED,
                        ChangePhoneApplicationStatusEntity.Status.UNKNOWN -> {
                            PollingResult.Failed(
                                data.title,
                                data.description,
                                data.supportUrl
                            )
                        }
                    }
                }
                is BanksResult.Failure -> {
                    // A BanksResult failure carries its own message, description and support URL.
                    // These are shown the same way a FAILED status would be.
                    PollingResult.Failed(
                        response.message.fromStringOrEmpty(),
                        response.description.fromStringOrEmpty(),
                        response.supportUrl
                    )
                }
            }
        }

    /**
     * Submits the entered code for the application and always returns a success result for a
     * domain outcome. Only failures that are not FailDataException stay as Result.failure.
     */
    suspend fun validateOtp(
        idempotencyToken: String,
        applicationId: String,
        code: String,
    ): Result<OtpValidationResultEntity> {
        return executeRequest {
            api.changePhoneSubmitCode(
                idempotencyToken,
                ApplicationSubmitCodeRequest(
                    applicationId = applicationId,
                    code = code,
                )
            )
        }.fold(
            onSuccess = {
                it.toEntityResult {
                    // Title and description are assigned once per status, and description always
                    // mirrors title.
                    val title: Text?
                    val description: Text?
                    val codeAttemptsLeft = attemptsLeft ?: 0
                    when (status) {
                        // Text is set only when a mismatch leaves no attempts. With attempts left
                        // the title stays null. For example, a mismatch with 3 left shows no text,
                        // while a mismatch with 0 left shows the try-another-time message.
                        ChangePhoneSubmitCodeResponse.SubmitStatus.CODE_MISMATCH -> {
                            title =
                                if (codeAttemptsLeft == 0) Text.Resource(R.string.bank_sdk_sms_code_confirmation_try_another_time_sms) else null
                            description = title
                        }
                        // EXPIRED and TOO_MANY_ATTEMPTS always show the same confirm-error text,
                        // whatever the attempt count.
                        ChangePhoneSubmitCodeResponse.SubmitStatus.EXPIRED,
                        ChangePhoneSubmitCodeResponse.SubmitStatus.TOO_MANY_ATTEMPTS -> {
                            title =
                                Text.Resource(R.string.bank_sdk_sms_code_confirmation_enter_code_confirm_error)
                            description = title
                        }
                        ChangePhoneSubmitCodeResponse.SubmitStatus.CONFIRMED -> {
                            title = null
                            description = null
                        }
                    }
                    // A second pass over the same status builds the result. It uses the texts
                    // chosen above, so the order of the two when blocks matters.
                    when (status) {
                        ChangePhoneSubmitCodeResponse.SubmitStatus.CONFIRMED -> {
                            // Change-phone confirmation returns no verification token, so Success
                            // always carries null.
                            OtpValidationResultEntity.Success(
                                verificationToken = null
                            )
                        }
                        ChangePhoneSubmitCodeResponse.SubmitStatus.CODE_MISMATCH,
                        ChangePhoneSubmitCodeResponse.SubmitStatus.TOO_MANY_ATTEMPTS,
                        ChangePhoneSubmitCodeResponse.SubmitStatus.EXPIRED -> {
                            // The type is CODE_MISMATCH only when attempts remain. For example,
                            // mismatch with 2 left gives CODE_MISMATCH and isFatal false.
                            // Mismatch with 0 left, or EXPIRED with no count, gives DEFAULT and
                            // isFatal true.
                            OtpValidationResultEntity.Error(
                                title = title,
                                description = description,
                                supportUrl = null,
                                type = if (status == ChangePhoneSubmitCodeResponse.SubmitStatus.CODE_MISMATCH && codeAttemptsLeft > 0) {
                                    OtpValidationResultEntity.Error.Type.CODE_MISMATCH
                                } else {
                                    OtpValidationResultEntity.Error.Type.DEFAULT
                                },
                                isFatal = codeAttemptsLeft == 0
                            )
                        }
                    }
                }
            },
            onFailure = { Result.failure(it) }
        ).fold(
            onSuccess = {
                Result.success(it)
            },
            onFailure = {
                if (it is FailDataException) {
                    // A FailDataException is turned into a non-fatal DEFAULT error whose message
                    // becomes both title and description. The caller sees it as a normal
                    // validation error and not as a thrown failure.
                    Result.success(
                        OtpValidationResultEntity.Error(
                            title = it.message?.let { constant -> Text.Constant(constant) },
                            description = it.message?.let { constant -> Text.Constant(constant) },
                            supportUrl = it.supportUrl,
                            type = OtpValidationResultEntity.Error.Type.DEFAULT,
                            isFatal = false,
                        )
                    )
                } else {
                    // Any other exception stays a failure for the caller to handle.
                    Result.failure(it)
                }
            }
        )
    }

}
