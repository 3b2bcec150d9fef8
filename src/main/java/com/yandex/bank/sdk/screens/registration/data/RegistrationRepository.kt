/*
 * Wraps the registration network calls (creating an application, sending and checking an SMS code,
 * and polling application status) and turns their transport responses into domain entities inside
 * Result. startRegistration creates the application through ApplicationRepository and yields the
 * application id, phone and token; requestOtp and validateOtp then take that application id.
 * startPolling gives applicationRepository.poll a block that fetches the status from the v1 or v2
 * endpoint, maps it to ApplicationStatusEntity, reports an analytics event and writes the polling
 * result into the supplied flow. Inside that block, failures are thrown through getOrThrow rather
 * than returned; the class keeps no mutable state of its own.
 */
package com.yandex.bank.sdk.screens.registration.data

import androidx.core.net.toUri
import deeplinks.DeeplinkParser
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.toStatusEntity
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.ApplicationSendCodeRequest
import com.yandex.bank.sdk.network.dto.ApplicationSendCodeResponse
import com.yandex.bank.sdk.network.dto.ApplicationStatusRequest
import com.yandex.bank.sdk.network.dto.ApplicationSubmitCodeRequest
import com.yandex.bank.sdk.network.dto.ApplicationSubmitCodeResponse
import com.yandex.bank.sdk.network.dto.RegistrationApplicationStatusResponse
import com.yandex.bank.sdk.network.dto.RegistrationApplicationStatusResponseV2
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlag
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlagKeys
import com.yandex.bank.sdk.screens.registration.domain.ApplicationFormField
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import com.yandex.bank.sdk.screens.registration.domain.RegistrationPhone
import com.yandex.bank.sdk.common.entities.ApplicationButton
import com.yandex.bank.sdk.common.repositiories.applications.ApplicationStatusMapper
import com.yandex.bank.sdk.common.repositiories.applications.ApplicationRepository
import com.yandex.bank.core.utils.text.fromStringOrEmpty
import com.yandex.bank.core.utils.outcome.resultFailure
import ru.yandex.mobile.gasstations.R

internal class RegistrationRepository(
    private val api: Api,
    private val applicationRepository: ApplicationRepository,
    private val deeplinkParser: DeeplinkParser,
    private val remoteConfig: RemoteConfig,
    private val appAnalyticsReporter: AppAnalyticsReporter
) {

    /**
     * Sends the code together with the idempotency token. Only a successful response reaches the
     * map block; a failed apiCall Result passes through unchanged.
     */
    suspend fun validateOtp(
        applicationId: String,
        code: String,
        idempotencyToken: String
    ): Result<OtpValidationResultEntity> {
        val request = ApplicationSubmitCodeRequest(applicationId = applicationId, code = code)
        return apiCall {
            api.submitCode(
                request,
                idempotencyToken
            )
        }.map {
            when (it.status) {
                ApplicationSubmitCodeResponse.Status.OK -> OtpValidationResultEntity.Success(
                    null
                )
                // Every FAILED response becomes a non-fatal CODE_MISMATCH error, whatever the
                // cause. The server hint fills both title and description, so a null hint leaves
                // both null.
                ApplicationSubmitCodeResponse.Status.FAILED -> OtpValidationResultEntity.Error(
                    title = it.hint?.let { hint -> Text.fromString(hint) },
                    description = it.hint?.let { hint -> Text.fromString(hint) },
                    supportUrl = it.supportUrl,
                    type = OtpValidationResultEntity.Error.Type.CODE_MISMATCH,
                    isFatal = false
                )
            }
        }
    }

    /**
     * Reads the phone data from the created application's field map by key. Each value is turned
     * into a string with toString.
     */
    suspend fun startRegistration(product: Product, params: Map<String, String>): Result<RegistrationResult> =
        applicationRepository.createApplication(
            product,
            null,
            params
        ).map {
            val phoneId = it.fields[ApplicationFormField.PHONE_ID.filedName]?.toString()
            val maskedPhone = it.fields[ApplicationFormField.MASKED_PHONE.filedName]?.toString()
            val userPhone = it.fields[ApplicationFormField.PHONE.filedName]?.toString()
            // A phone entered by the user takes precedence over a predefined one
            val phone: RegistrationPhone? = when {
                userPhone != null -> RegistrationPhone.UserCustomPhoneEntity(userPhone)
                // A predefined phone needs both the id and the masked number. For example, a phone
                // id with no masked number and no user phone yields a null phone.
                phoneId != null && maskedPhone != null ->
                    RegistrationPhone.PredefinedPhoneEntity(phoneId, maskedPhone)
                else -> null
            }
            RegistrationResult(
                applicationId = it.id,
                phone = phone,
                token = it.token
            )
        }

    /**
     * The remote flag is read inside the block, so each time poll runs the block it picks the
     * endpoint again and a flag change applies from then on.
     */
    suspend fun startPolling(
        applicationId: String,
        config: PollerConfig,
        pollDelay: SimplePoller.PollDelay
    ) = applicationRepository.poll<ApplicationStatusEntity>(applicationId, config, pollDelay) { statusFlow ->
        // The v2 status endpoint is used only while the remote feature flag is enabled
        val registrationStatus =
            if (remoteConfig.getExperiment(CommonFeatureFlagKeys.REGISTRATION_STATUS_V2).data.isEnabled) {
                // A transport failure throws here. The mapping lambda reports the wrapper's
                // request status together with the mapped application status; an unmatched status
                // makes toApplicationStatus fail, and getOrThrow throws before anything is
                // reported.
                apiCall { api.getRegistrationStatusV2(ApplicationStatusRequest(applicationId)) }.getOrThrow()
                    .let {
                        it.toStatusEntity {
                            toApplicationStatus().getOrThrow().also { status ->
                                reportApplicationStatus(
                                    it.status,
                                    status.status,
                                    applicationId
                                )
                            }
                        }
                    }.getOrThrow()
            } else {
                // mapCatching turns a mapping exception into a failure, but getOrThrow then
                // rethrows it. The v1 response carries no request status, so null is reported for
                // it.
                apiCall { api.getRegistrationStatus(ApplicationStatusRequest(applicationId)) }
                    .mapCatching { it.toApplicationStatus().getOrThrow() }
                    .getOrThrow()
                    .also { reportApplicationStatus(null, it.status, applicationId) }
            }
        // Publishes the mapped status to the poller's flow. The code is reached only if both the
        // fetch and the mapping succeeded.
        statusFlow.value = ApplicationStatusMapper.toPollingResult(registrationStatus)
    }

    suspend fun requestOtp(
        applicationId: String,
        phone: RegistrationPhone
    ): Result<OtpResponseDataEntity> {
        // The number and its source type both come from the RegistrationPhone variant, so
        // predefined and user-entered phones use the same request.
        val request = ApplicationSendCodeRequest(
            applicationId = applicationId,
            phone = phone.phone,
            phoneSourceType = phone.sourceType()
        )
        return apiCall {
            api.sendCode(request)
        }.map {
            OtpResponseDataEntity(
                status = when (it.status) {
                    ApplicationSendCodeResponse.Status.OK -> OtpResponseDataEntity.Status.OK
                    ApplicationSendCodeResponse.Status.FAILED -> OtpResponseDataEntity.Status.FAILED
                },
                rejectedCodeError = when (it.action) {
                    // A title for the rejected code is set only for the SUPPORT action. It uses
                    // the server hint, or the bundled support-chat string when the hint is null;
                    // RETRY and a null action leave it null.
                    ApplicationSendCodeResponse.Action.SUPPORT -> it.hint?.let { hint -> Text.fromString(hint) }
                        ?: Text.Resource(R.string.bank_sdk_sms_code_confirmation_support_chat_suggestion_title)
                    else -> null
                },
                rejectedCodeErrorDescription = it.hint?.let { hint -> Text.fromString(hint) },
                action = when (it.action) {
                    ApplicationSendCodeResponse.Action.SUPPORT -> OtpResponseDataEntity.Action.SUPPORT
                    ApplicationSendCodeResponse.Action.RETRY -> OtpResponseDataEntity.Action.RETRY
                    null -> null
                },
                seconds = it.seconds,
                supportUrl = it.supportUrl,
                codeFormat = OtpResponseDataEntity.CodeFormat.DIGIT_6,
                codeSubmittedDescription = null
            )
        }
    }

    /**
     * Picks the first enum constant whose networkStatus equals the raw status string. If none
     * matches, it returns a failure with an "Unexpected status" message instead of defaulting.
     */
    private fun RegistrationApplicationStatusResponse.toApplicationStatus(): Result<ApplicationStatusEntity> {
        val status =
            ApplicationStatusEntity.Status
                .values()
                .firstOrNull { it.networkStatus == this.status }
                ?: return resultFailure("Unexpected status ${this.status}")
        // A null action gives a null deeplink. Otherwise the string is parsed as a Uri through the
        // deeplink parser.
        val deeplink = action?.let {
            deeplinkParser.parse(
                it.toUri(),
                true,
                null
            )
        }
        // The v1 shape carries a support URL but no image or buttons, hence the trailing null.
        return Result.success(
            ApplicationStatusEntity(
                status,
                this.title.fromStringOrEmpty(),
                this.description.fromStringOrEmpty(),
                supportUrl,
                deeplink,
                null
            )
        )
    }

    /**
     * Same matching as the v1 mapping, but against the status wrapper's value field.
     */
    private fun RegistrationApplicationStatusResponseV2.toApplicationStatus(): Result<ApplicationStatusEntity> {
        val status =
            ApplicationStatusEntity.Status
                .values()
                .firstOrNull { it.networkStatus == this.status.value }
                ?: return resultFailure("Unexpected status ${this.status}")
        val deeplink = action?.let {
            deeplinkParser.parse(
                it.toUri(),
                true,
                null
            )
        }
        // Unlike v1, the support URL is null while the image and buttons are carried over. Each
        // button's text becomes constant Text, and its action and colours are copied as they are.
        return Result.success(
            ApplicationStatusEntity(
                status,
                this.title.fromStringOrEmpty(),
                this.description.fromStringOrEmpty(),
                null,
                deeplink,
                image,
                buttons.map { button ->
                    ApplicationButton(
                        Text.constant(button.text),
                        button.action,
                        button.textColor,
                        button.backgroundColor
                    )
                }
            )
        )
    }

    /**
     * Maps both statuses to their analytics enums and puts only the non-null ones into the event.
     * For example, a v1 SUCCESS for application "a1" sends application_result and application_id
     * but no request_result.
     */
    private fun reportApplicationStatus(
        requestStatus: DataWithStatusResponse.Status?,
        applicationStatus: ApplicationStatusEntity.Status?,
        applicationId: String?
    ) {
        val requestResult = requestStatus?.let {
            when (it) {
                DataWithStatusResponse.Status.SUCCESS -> AppAnalyticsReporter.RegistrationGetApplicationStatusRequestResult.SUCCESS
                DataWithStatusResponse.Status.FAIL -> AppAnalyticsReporter.RegistrationGetApplicationStatusRequestResult.FAIL
                DataWithStatusResponse.Status.UNKNOWN -> AppAnalyticsReporter.RegistrationGetApplicationStatusRequestResult.UNKNOWN
            }
        }

        val applicationResult = applicationStatus?.let {
            when (it) {
                ApplicationStatusEntity.Status.UNKNOWN -> AppAnalyticsReporter.RegistrationGetApplicationStatusApplicationResult.UNKNOWN
                ApplicationStatusEntity.Status.FAILED -> AppAnalyticsReporter.RegistrationGetApplicationStatusApplicationResult.FAILED
                ApplicationStatusEntity.Status.PROCESSING -> AppAnalyticsReporter.RegistrationGetApplicationStatusApplicationResult.PROCESSING
                ApplicationStatusEntity.Status.SUCCESS -> AppAnalyticsReporter.RegistrationGetApplicationStatusApplicationResult.SUCCESS
            }
        }
        // The capacity matches the three keys that can be added at most.
        val params = HashMap<String, Any>(3)
        if (requestResult != null) {
            params["request_result"] = requestResult.originalValue
        }
        if (applicationResult != null) {
            params["application_result"] = applicationResult.originalValue
        }
        if (applicationId != null) {
            params["application_id"] = applicationId
        }
        // The event is reported even if all three parameters are null, in which case it goes out
        // with an empty map.
        appAnalyticsReporter.eventReporter.reportEvent("registration.get.application.status", params)
    }
}
