/*
 * Drives the change-phone code confirmation: it requests and validates one-time codes through
 * ChangePhoneRepository, wrapping each call in a token from the caller's IdempotencyTokenProvider.
 * Successful validation results, whether Success or Error, are reported to analytics. Confirming
 * the code navigates to the change-phone success screen. The phone number and processId come from
 * the assisted params supplied through Factory, and the remaining dependencies are injected.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors

import android.content.Context
import android.os.Bundle
import codeconfirmation.CodeConfirmationAnalyticsInteractorImpl
import codeconfirmation.CodeConfirmationInteractor
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.screens.registration.RegistrationFeature
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.registration.data.ChangePhoneRepository
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import navigation.Router
import ru.yandex.mobile.gasstations.R
import support.SupportUrlProvider

/**
 * Only params is assisted and must be passed to Factory.create; every other constructor argument
 * comes from the dependency graph.
 */
internal class ChangePhoneCodeConfirmationInteractor @AssistedInject constructor(
    @Assisted override val params: CodeConfirmationParams.ChangePhone,
    private val changePhoneRepository: ChangePhoneRepository,
    private val router: Router,
    private val registrationFeature: RegistrationFeature,
    private val reporter: AppAnalyticsReporter,
    private val context: Context,
    private val remoteConfig: RemoteConfig,
) : CodeConfirmationInteractor {

    override val enabled: Boolean = true

    override fun createAnalyticsInteractor(reporter: AppAnalyticsReporter): CodeConfirmationAnalyticsInteractor {
        return CodeConfirmationAnalyticsInteractorImpl(reporter)
    }

    /**
     * params.phone is handed to withIdempotencyToken, and the token it yields is sent with the
     * same phone to the repository.
     */
    override suspend fun requestOtp(provider: IdempotencyTokenProvider): Result<OtpResponseDataEntity> {
        return provider.withIdempotencyToken(params.phone) { token ->
            changePhoneRepository.requestOtp(params.phone, token)
        }
    }

    /**
     * Both result and callback are ignored; navigation uses only params.phone and
     * params.processId.
     */
    override fun onCodeConfirmed(result: OtpValidationResultEntity.Success, callback: (Bundle) -> Unit) {
        router.navigateTo(listOf(registrationFeature.changePhoneSuccessScreen(params.phone, params.processId)))
    }

    /**
     * No OTP response is ever held here, so this is always null.
     */
    override fun getOtpResponse(): OtpResponseDataEntity? {
        return null
    }

    override suspend fun validateOtp(
        otp: String,
        attempts: Int,
        provider: IdempotencyTokenProvider
    ): Result<OtpValidationResultEntity> {
        // The entered otp is passed to withIdempotencyToken, while the phone and otp go to the
        // repository. Analytics runs only inside onSuccess, so a failed Result is returned without
        // a report. errorMessage is filled only for an Error, by resolving its text through
        // context. For example, a Success on the second attempt reports OK with a null message and
        // attempts = 2.
        return provider.withIdempotencyToken(otp) { idempotencyKey ->
            changePhoneRepository.validateOtp(idempotencyKey, params.phone, otp)
        }.onSuccess { result ->
            reporter.reportChangePhoneConfirmationCodeCheck(
                result = when (result) {
                    is OtpValidationResultEntity.Success -> AppAnalyticsReporter.ChangePhoneConfirmationCodeCheckResult.OK

                    is OtpValidationResultEntity.Error -> AppAnalyticsReporter.ChangePhoneConfirmationCodeCheckResult.ERROR
                },
                errorMessage = (result as? OtpValidationResultEntity.Error)?.text
                    ?.toCharSequence(context)?.toString(),
                attempts = attempts
            )
        }
    }

    /**
     * A new empty Bundle is returned on every call.
     */
    override fun getExtras(): Bundle {
        return Bundle()
    }

    /**
     * When a phone number is known, the first string gets two args, the phone and then the support
     * URL. A null entity or a null phoneNumber falls back to the default string with the URL as
     * its only arg.
     */
    override fun getSubtitle(entity: OtpResponseDataEntity?, attempts: Int?): Text {
        return if (entity?.phoneNumber != null) {
            Text.Formatted(
                R.string.bank_sdk_change_phone_change_phone_confirmation_screen_subtitle_with_link,
                listOf(
                    Text.Formatted.Arg.factory.stringArg(entity.phoneNumber),
                    Text.Formatted.Arg.factory.stringArg(SupportUrlProvider(remoteConfig).url())
                )
            )
        } else {
            Text.Formatted(
                R.string.bank_sdk_change_phone_change_phone_confirmation_screen_default_subtitle,
                listOf(
                    Text.Formatted.Arg.factory.stringArg(SupportUrlProvider(remoteConfig).url())
                )
            )
        }
    }

    @AssistedFactory
    interface Factory {

        fun create(
            params: CodeConfirmationParams.ChangePhone
        ): ChangePhoneCodeConfirmationInteractor
    }
}
