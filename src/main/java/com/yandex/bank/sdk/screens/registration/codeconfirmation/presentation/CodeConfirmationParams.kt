package com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.RegistrationPhone
import images.ImageModel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import ru.yandex.mobile.gasstations.R

/** What a code confirms; the screen's result comes back under [fragmentKey]. */
sealed class CodeConfirmationParams : ScreenParams {
    abstract val fragmentKey: String

    fun headerText(): Text = Text.Resource(R.string.bank_sdk_code_confirmation_header)

    fun isRegistrationOrAuthorization() = this is Registration || this is Authorization

    /** The code sent to [phone] for the registration [applicationId]; [otpResponse] tells of the code sent. */
    @Parcelize
    data class Registration(
        override val fragmentKey: String,
        val applicationId: String,
        val phone: RegistrationPhone,
        val otpResponse: OtpResponseDataEntity,
        val sourceId: String? = null,
        val isFromSupport: Boolean = false
    ) : CodeConfirmationParams()

    @Parcelize
    data class Authorization(override val fragmentKey: String, val subtitle: Text?, val headerImage: @RawValue ImageModel?) :
        CodeConfirmationParams()

    @Parcelize
    data class ChangePhone(override val fragmentKey: String, val headerImage: @RawValue ImageModel?) : CodeConfirmationParams()

    /** A second factor the server asks for on [trackId] before it lets a request through. */
    @Parcelize
    data class SecondFactor(override val fragmentKey: String, val trackId: String) : CodeConfirmationParams()
}
