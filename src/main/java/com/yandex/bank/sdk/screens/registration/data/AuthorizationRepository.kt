/*
 * Calls PciDssApi through apiCall and turns its responses into domain entities for the SMS code
 * screens. requestOtp sends the phone and method with an idempotency token. It maps the status and
 * failure result code into messages, a next action and a keyboard flag. validateOtp sends the
 * track id and code and maps the outcome to Success or Error. Both return Result values, and
 * Result.map touches only the success case, so a failed apiCall passes through unchanged.
 */
package com.yandex.bank.sdk.screens.registration.data

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.network.PciDssApi
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.SendAuthorizationCodeRequest
import com.yandex.bank.sdk.network.dto.SendAuthorizationCodeResponse
import com.yandex.bank.sdk.network.dto.VerifyAuthorizationCodeRequest
import com.yandex.bank.sdk.network.dto.VerifyAuthorizationCodeResponse
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import ru.yandex.mobile.gasstations.R

internal class AuthorizationRepository(
    private val api: PciDssApi
) {
    suspend fun requestOtp(
        phone: String,
        method: String,
        idempotencyToken: String
    ): Result<OtpResponseDataEntity> {
        return apiCall {
            api.sendAuthorizationCode(
                idempotencyToken = idempotencyToken,
                request = SendAuthorizationCodeRequest(phone, method)
            )
        }.map { response ->
            OtpResponseDataEntity(
                status = when (response.status) {
                    // The status when has a branch for OK and FAIL only, mapping FAIL to FAILED.
                    SendAuthorizationCodeResponse.Status.OK -> OtpResponseDataEntity.Status.OK
                    SendAuthorizationCodeResponse.Status.FAIL -> OtpResponseDataEntity.Status.FAILED
                },
                dialogErrorMessage = when (response.failData?.resultCode) {
                    "NO_ATTEMPTS_LEFT" -> Text.Resource(R.string.bank_sdk_common_try_another_time_sms)
                    // A null result code, whether failData is absent or has no code, yields no
                    // message. NO_ATTEMPTS_LEFT gets dedicated text, and any other code gets
                    // generic text.
                    null -> null
                    else -> Text.Resource(R.string.bank_sdk_common_default_error)
                },
                errorMessage = when (response.failData?.resultCode) {
                    "NO_ATTEMPTS_LEFT" -> Text.Resource(R.string.bank_sdk_sms_code_confirmation_support_chat_suggestion_title)
                    null -> null
                    else -> Text.Resource(R.string.bank_sdk_sms_code_confirmation_enter_code_confirm_error)
                },
                action = when {
                    // RETRY only when there is no result code. Any code, NO_ATTEMPTS_LEFT
                    // included, gives SUPPORT. showKeyboard is false only for NO_ATTEMPTS_LEFT, so
                    // it is true when failData is missing.
                    response.failData?.resultCode == null -> OtpResponseDataEntity.Action.RETRY
                    else -> OtpResponseDataEntity.Action.SUPPORT
                },
                retryInterval = response.retryInterval,
                supportChatUrl = response.failData?.supportUrl,
                phone = response.phone,
                showKeyboard = response.failData?.resultCode != "NO_ATTEMPTS_LEFT",
                codeFormat = response.codeFormat
            )
        }
    }

    suspend fun validateOtp(
        code: String,
        trackId: String
    ): Result<OtpValidationResultEntity> {
        // Unlike requestOtp, verification sends no idempotency token.
        return apiCall {
            api.verifyAuthorizationCode(
                VerifyAuthorizationCodeRequest(
                    trackId = trackId,
                    code = code
                )
            )
        }.map { response ->
            when (response.verificationResult) {
                // authToken comes from okData.verificationCode and is null when okData is absent.
                VerifyAuthorizationCodeResponse.Status.OK -> OtpValidationResultEntity.Success(
                    authToken = response.okData?.verificationCode
                )
                VerifyAuthorizationCodeResponse.Status.FAIL -> OtpValidationResultEntity.Error(
                    errorMessage = when (response.failData?.resultCode) {
                        "NO_ATTEMPTS_LEFT" -> Text.Resource(R.string.bank_sdk_sms_code_confirmation_try_another_time_sms)
                        "CODE_MISMATCH" -> null
                        // CODE_MISMATCH and a null code leave both message slots empty.
                        // NO_ATTEMPTS_LEFT and unknown codes get text. The third positional
                        // argument is always null.
                        null -> null
                        else -> Text.Resource(R.string.bank_sdk_sms_code_confirmation_enter_code_confirm_error)
                    },
                    dialogErrorMessage = when (response.failData?.resultCode) {
                        "NO_ATTEMPTS_LEFT" -> Text.Resource(R.string.bank_sdk_authorization_no_attempts_left)
                        "CODE_MISMATCH" -> null
                        null -> null
                        else -> Text.Resource(R.string.bank_sdk_common_default_error)
                    },
                    null,
                    type = when {
                        // CODE_MISMATCH type needs both that code and attemptsLeft > 0; e.g.
                        // CODE_MISMATCH with 0 attempts left maps to DEFAULT. removeKeyboard is
                        // true only for NO_ATTEMPTS_LEFT.
                        response.failData?.resultCode == "CODE_MISMATCH" && response.failData.attemptsLeft > 0 ->
                            OtpValidationResultEntity.Error.Type.CODE_MISMATCH
                        else -> OtpValidationResultEntity.Error.Type.DEFAULT
                    },
                    removeKeyboard = response.failData?.resultCode == "NO_ATTEMPTS_LEFT"
                )
            }
        }
    }
}
