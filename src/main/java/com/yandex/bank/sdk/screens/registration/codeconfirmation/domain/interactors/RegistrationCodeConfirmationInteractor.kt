/*
 * Runs the phone code confirmation step of registration for the shared code confirmation flow. It
 * requests and checks codes through the registration repository, using the application id and
 * phone from the screen params. Each check that returns a result is reported to analytics with its
 * outcome and attempt number. After a successful check, the router replaces the current screens
 * with the next registration screen. Both the cancel result and the saved state are empty bundles.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors

import android.content.Context
import android.os.Bundle
import codeconfirmation.CodeConfirmationAnalyticsImpl
import interactor.CodeConfirmationInteractor
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.registration.RegistrationFeature
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.registration.data.RegistrationRepository
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import navigation.Router
import ru.yandex.mobile.gasstations.R

/**
 * Every value it sends or shows comes from params, so one instance serves a single application id
 * and phone.
 */
internal class RegistrationCodeConfirmationInteractor(
    override val params: CodeConfirmationParams.Registration,
    private val registrationRepository: RegistrationRepository,
    private val router: Router,
    private val reporter: AppAnalyticsReporter,
    private val context: Context,
    private val registrationFeature: RegistrationFeature
) : CodeConfirmationInteractor {

    override val isEnabled: Boolean = true

    /**
     * Requests a fresh code for the application id and phone held in params.
     */
    override suspend fun requestOtp(idempotencyTokenProvider: IdempotencyTokenProvider): Result<OtpResponseDataEntity> {
        return registrationRepository.requestOtp(
            applicationId = params.applicationId,
            phone = params.phone
        )
    }

    override fun getOtpResponse(): OtpResponseDataEntity {
        return params.otpResponse
    }

    override fun isSmsRetrieverEnabled() = false

    override fun completeValidation(result: OtpValidationResultEntity.Success, onComplete: (Bundle) -> Unit) =
        navigateAfterValidation(result, onComplete)

    override fun getCancelResult() = Bundle()

    override fun createPhoneTitle(
        otpResponse: OtpResponseDataEntity,
        phoneTitle: Int?
    ): Text? {
        // Yields null when the params hold no phone number; otherwise the number fills the
        // caller's title resource, or the default SMS phone title when phoneTitle is null.
        return params.phone.phone?.let {
            Text.Formatted(
                stringResId = phoneTitle
                    ?: R.string.bank_sdk_authorization_request_sms_phone_info_title,
                args = listOf(Text.Formatted.Arg.StringArg(it))
            )
        }
    }

    override suspend fun validateOtp(
        otp: String,
        attemptCount: Int,
        idempotencyTokenProvider: IdempotencyTokenProvider
    ): Result<OtpValidationResultEntity> {
        // The token is obtained for this exact code, and the repository check runs inside the
        // provider's block with it.
        val result = idempotencyTokenProvider.withIdempotencyTokenFor(otp) { token ->
            registrationRepository.validateOtp(
                applicationId = params.applicationId,
                code = otp,
                idempotencyToken = token
            )
        }

        // Only a result that came back is reported, with Success mapped to OK and Error to ERROR;
        // a failed Result skips analytics and is returned unchanged.
        result.onSuccess { entity ->
            reporter.reportRegistrationPhoneConfirmationCodeCheck(
                result = when (entity) {
                    is OtpValidationResultEntity.Error -> {
                        AppAnalyticsReporter.RegistrationPhoneConfirmationCodeCheckResult.ERROR
                    }
                    is OtpValidationResultEntity.Success -> {
                        AppAnalyticsReporter.RegistrationPhoneConfirmationCodeCheckResult.OK
                    }
                },
                // A wrong code is reported with the server's text.
                error = (entity as? OtpValidationResultEntity.Error)?.description?.toCharSequence(context)?.toString(),
                attempt = attemptCount
            )
        }

        return result
    }

    override fun createAnalyticsInteractor(reporter: AppAnalyticsReporter): CodeConfirmationAnalyticsInteractor {
        return CodeConfirmationAnalyticsImpl(
            analyticsReporter = reporter
        )
    }

    /**
     * Hands the router a list holding only the next registration screen, built from the params'
     * source id, application id and support flag.
     */
    fun navigateAfterValidation(
        result: OtpValidationResultEntity.Success,
        onLoading: (Bundle) -> Unit
    ) {
        router.replaceScreens(
            listOf(
                registrationFeature.createNextScreen(
                    sourceId = params.sourceId,
                    applicationId = params.applicationId,
                    isFromSupport = params.isFromSupport
                )
            )
        )
    }

    override fun saveState(): Bundle {
        return Bundle()
    }

    /**
     * Builds an interactor once the registration params are known.
     */
    fun interface InteractorFactory {
        fun create(params: CodeConfirmationParams.Registration): RegistrationCodeConfirmationInteractor
    }
}
