package state

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationViewState
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import interactor.CodeConfirmationInteractor
import passport.BankPassportDataProvider
import resource.Resource
import ru.yandex.mobile.gasstations.R
import timer.TimerQuantityProvider

/** The code-confirmation screen's state: the code sent, the code entered and its check. */
internal data class CodeConfirmationState(
    val headerMainInfo: Text,
    val subtitle: Text?,
    val image: ImageModel?,
    val otpRequest: Resource<OtpResponseDataEntity>,
    val requestTimeMillis: Long,
    val updateTimeMillis: Long,
    val attempt: Int,
    val otpValidation: Resource<OtpValidationResultEntity>?,
    val code: String,
    val passportUserInfo: BankPassportDataProvider.PassportData?,
    val isTimerActive: Boolean,
    val isRegistrationOrAuthorization: Boolean,
    val isCodeBlocked: Boolean,
    val codeState: CodeConfirmationViewState.CodeState
) {
    /** While a code is checked, or once it is right, the user stays on the screen. */
    fun isBackPressBlocked() = otpValidation is Resource.Loading ||
        (otpValidation as? Resource.Success)?.data is OtpValidationResultEntity.Success

    /** Seconds until another code may be asked for. */
    fun secondsToRetry(): Long {
        val interval = (otpRequest as? Resource.Success)?.data?.seconds ?: return 0
        return (interval - (updateTimeMillis - requestTimeMillis) / 1000).coerceAtLeast(0)
    }
}

/**
 * The screen of a state: the code's cells once it is sent, a new code offered once the retry time is over (with the
 * time left shown while the timer runs); the title tells of a code that was not sent or of attempts run out.
 */
internal class CodeConfirmationViewStateMapper(
    private val timerQuantityProvider: TimerQuantityProvider,
    private val interactor: CodeConfirmationInteractor
) : StateMapper<CodeConfirmationState, CodeConfirmationViewState> {

    override fun mapToViewState(state: CodeConfirmationState): CodeConfirmationViewState {
        val sent = (state.otpRequest as? Resource.Success)?.data
        val secondsToRetry = state.secondsToRetry()
        val wrongCodeText = ((state.otpValidation as? Resource.Success)?.data as? OtpValidationResultEntity.Error)?.description
        return CodeConfirmationViewState(
            toolbar = ToolbarView.State(),
            header = state.headerMainInfo,
            title = when {
                state.isCodeBlocked -> Text.Resource(R.string.bank_sdk_code_confirmation_blocked)
                state.otpRequest is Resource.Error -> Text.Resource(R.string.bank_sdk_common_default_error)
                // A refused code request or a wrong code is told by the server's text when it sends one.
                sent?.status == OtpResponseDataEntity.Status.FAILED ->
                    sent.rejectedCodeErrorDescription ?: sent.rejectedCodeError ?: Text.Resource(R.string.bank_sdk_common_default_error)
                wrongCodeText != null -> wrongCodeText
                else -> state.subtitle ?: Text.Resource(R.string.bank_sdk_code_confirmation_title)
            },
            codeLength = sent?.codeLength ?: 0,
            isCodeLoading = state.otpRequest is Resource.Loading,
            isRetryButtonLoading = state.otpRequest is Resource.Loading,
            isGetNewCodeButtonVisible = state.otpRequest !is Resource.Loading && (!state.isTimerActive || secondsToRetry == 0L),
            infoMessage = null,
            infoMessageColor = null,
            isSupportButtonVisible = false,
            timerText = if (state.isTimerActive && secondsToRetry > 0 && state.otpRequest is Resource.Success) {
                timerQuantityProvider.secondsLeft(secondsToRetry)
            } else null,
            changeAccountLink = null,
            supportUrl = null
        )
    }
}
