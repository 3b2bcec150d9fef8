package interactor

import android.os.Bundle
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors.CodeConfirmationAnalyticsInteractor
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity

/** What the code-confirmation screen confirms: how the code is sent and checked, and what the screen answers with. */
internal interface CodeConfirmationInteractor {
    val params: CodeConfirmationParams

    /** The code already sent before the screen opened, if any. */
    fun getOtpResponse(): OtpResponseDataEntity?

    fun isSmsRetrieverEnabled(): Boolean

    fun createAnalyticsInteractor(reporter: AppAnalyticsReporter): CodeConfirmationAnalyticsInteractor

    suspend fun requestOtp(idempotencyTokenProvider: IdempotencyTokenProvider): Result<OtpResponseDataEntity>

    suspend fun validateOtp(code: String, attempt: Int, idempotencyTokenProvider: IdempotencyTokenProvider): Result<OtpValidationResultEntity>

    /** Hands [onComplete] the result bundle of a right code. */
    fun completeValidation(result: OtpValidationResultEntity.Success, onComplete: (Bundle) -> Unit)

    /** The result bundle of a check the user left. */
    fun getCancelResult(): Bundle

    val isEnabled: Boolean get() = true

    /** The title naming the phone the code went to, [phoneTitle] overriding its string; none by default. */
    fun createPhoneTitle(otpResponse: OtpResponseDataEntity, phoneTitle: Int?): Text? = null

    /** What the interactor keeps over a recreated screen. */
    fun saveState(): Bundle = Bundle()
}
