/*
 * Drives the phone step of a registration. When it is created, it asks the registration repository
 * to open an application and keeps the application's id and any phone the server already knows. On
 * confirm, the interactor sends a code to the predefined phone or to the typed digits. A
 * successful answer opens the code screen with the application id, the phone and the code's
 * details. A refusal or a failed request stays on this screen as a phone error, while a failed
 * application opening shows the error view.
 */
package com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.sdk.screens.registration.domain.OtpResponseDataEntity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.registration.data.RegistrationRepository
import com.yandex.bank.sdk.screens.registration.domain.RegistrationPhone
import com.yandex.bank.sdk.screens.registration.phoneconfirmation.domain.interactors.PhoneConfirmationInteractor
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.StateMapper
import kotlinx.coroutines.launch
import navigation.Router
import navigation.Screen
import ru.yandex.mobile.gasstations.R

/**
 * The registration's first step: opens the application, then sends a code to the phone the user gives (or the one
 * the server knows) and goes on to the code.
 */
internal class PhoneConfirmationViewModel(
    private val params: PhoneConfirmationParams,
    private val registrationRepository: RegistrationRepository,
    private val interactor: PhoneConfirmationInteractor,
    private val router: Router,
    private val codeScreen: (CodeConfirmationParams.Registration) -> Screen,
    agreement: String
) : BaseViewModel<PhoneConfirmationViewState, PhoneConfirmationViewModel.State>({ State() }, StateMapper { it.toViewState(params, agreement) }) {

    /** [error]: the application could not be opened; [phoneError]: the server refused the phone. */
    data class State(
        val applicationId: String? = null,
        val predefinedPhone: RegistrationPhone.PredefinedPhoneEntity? = null,
        val input: String = "",
        val loading: Boolean = true,
        val error: Throwable? = null,
        val sending: Boolean = false,
        val phoneError: Text? = null
    )

    // The application is opened at creation; startRegistrationProcess is public, so it can be run
    // again.
    init {
        viewModelScope.launch { startRegistrationProcess() }
    }

    suspend fun startRegistrationProcess() {
        // Starting over returns to the loading state, dropping an earlier error, the input and the
        // application id.
        setState(State())
        registrationRepository.startRegistration(params.product, params.additionalRegistrationParams)
            .onSuccess { result ->
                updateState {
                    // A predefined phone is kept for sending, and its phone is null, so the input
                    // stays empty; a typed phone the server returns fills the input instead.
                    copy(
                        loading = false,
                        applicationId = result.applicationId,
                        predefinedPhone = result.phone as? RegistrationPhone.PredefinedPhoneEntity,
                        input = result.phone?.phone.orEmpty()
                    )
                }
            }
            .onFailure { updateState { copy(loading = false, error = it) } }
    }

    fun onPhoneChanged(phone: String) {
        // Equal values are ignored, so a render echoing the input back does not clear a shown
        // phone error.
        if (phone != state.input) updateState { copy(input = phone, phoneError = null) }
    }

    fun onConfirmClick() {
        // Nothing is sent before an application exists.
        val applicationId = state.applicationId ?: return
        // A second click while a send is running is ignored.
        if (state.sending) return
        // A predefined phone wins over the input. Typed input keeps only digits and '+', so "+7
        // (900) 123-45-67" is sent as "+79001234567".
        val phone = state.predefinedPhone ?: RegistrationPhone.UserCustomPhoneEntity(state.input.filter { it.isDigit() || it == '+' })
        updateState { copy(sending = true, phoneError = null) }
        viewModelScope.launch {
            interactor.startConfirmation(applicationId, phone)
                .onSuccess { otp ->
                    updateState { copy(sending = false) }
                    // A refused phone is told by the server's text, or the common error when it sends none.
                    if (otp.status == OtpResponseDataEntity.Status.FAILED) {
                        // Returning here keeps the user on this screen and skips the navigation
                        // below.
                        return@onSuccess updateState {
                            copy(phoneError = otp.rejectedCodeError ?: otp.rejectedCodeErrorDescription ?: Text.Resource(R.string.bank_sdk_common_default_error))
                        }
                    }
                    // The otp answer goes along, so the code screen knows the code's length and
                    // when a new code may be asked for.
                    router.navigateTo(codeScreen(CodeConfirmationParams.Registration(CODE_RESULT_KEY, applicationId, phone, otp)))
                }
                .onFailure { updateState { copy(sending = false, phoneError = Text.Resource(R.string.bank_sdk_common_default_error)) } }
        }
    }

    private companion object {
        const val CODE_RESULT_KEY = "registration_code"

        /**
         * phoneNumberErrorHint always holds a text, falling back to the common error;
         * showPhoneNumberError decides whether it is seen.
         */
        fun State.toViewState(params: PhoneConfirmationParams, agreement: String) = PhoneConfirmationViewState(
            isLoading = loading,
            phoneMode = when {
                // predefinedPhone is set only by a successful opening, so PREDEFINED never meets a
                // loading or error state.
                predefinedPhone != null -> PhoneConfirmationViewState.PhoneMode.PREDEFINED
                // Before the application is open, or when opening failed, neither phone nor button
                // is shown.
                loading || error != null -> PhoneConfirmationViewState.PhoneMode.DO_NOT_SHOW
                else -> PhoneConfirmationViewState.PhoneMode.EDIT
            },
            predefinedPhoneNumber = predefinedPhone?.maskedPhone,
            currentInput = input,
            agreement = if (params.showAgreement) agreement else "",
            showLoadingInConfirmButton = sending,
            isChangeNumberEnabled = false,
            errorState = error?.let { ErrorView.State(it) },
            showPhoneNumberError = phoneError != null,
            phoneNumberErrorHint = phoneError ?: Text.Resource(R.string.bank_sdk_common_default_error),
            showPhoneHint = input.isEmpty()
        )
    }
}
