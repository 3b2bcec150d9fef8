/*
 * Shows the phone step of a registration and passes the user's actions to its view model, which
 * the factory builds from the screen params. onViewCreated wires the close button, the phone
 * input, the confirm button and the error view's button once. render then applies each view state
 * to the views.
 */
package com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import bindings.PhoneConfirmationBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import ru.yandex.mobile.gasstations.R

/** The phone a registration's code is sent to; see [PhoneConfirmationViewModel]. */
internal class PhoneConfirmationFragment(
    private val viewModelFactory: (PhoneConfirmationParams) -> PhoneConfirmationViewModel
) : BaseMvvmFragment<PhoneConfirmationBinding, PhoneConfirmationViewState, PhoneConfirmationViewModel>(
    viewModelClass = PhoneConfirmationViewModel::class.java
) {

    private val params: PhoneConfirmationParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = PhoneConfirmationBinding.inflate(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            toolbar.setOnCloseButtonClickListener { router.exit() }
            // Each edit is sent as plain text, or as an empty string when the editable is null;
            // the view model ignores values equal to its current input.
            phoneInput.doAfterTextChanged { viewModel.onPhoneChanged(it?.toString().orEmpty()) }
            confirmButton.setOnClickListener { viewModel.onConfirmClick() }
            errorView.setPrimaryButtonOnClickListener(StartRegistrationAction(this@PhoneConfirmationFragment))
        }
    }

    override fun render(state: PhoneConfirmationViewState) = with(binding) {
        progress.isVisible = state.isLoading
        errorView.render(state.errorState)
        // The input is shown only in EDIT mode, the masked number only in PREDEFINED mode, and the
        // button is hidden in DO_NOT_SHOW mode.
        phoneInput.isVisible = state.phoneMode == PhoneConfirmationViewState.PhoneMode.EDIT
        // Text is set only when it differs from the state, so the state echoing what the user
        // typed does not reset the text and the cursor.
        if (phoneInput.text.toString() != state.currentInput) phoneInput.setText(state.currentInput)
        // The hint shows only while the input is empty.
        phoneInput.hint = if (state.showPhoneHint) requireContext().getString(R.string.bank_sdk_registration_phone_hint) else null
        predefinedPhone.isVisible = state.phoneMode == PhoneConfirmationViewState.PhoneMode.PREDEFINED
        predefinedPhone.text = state.predefinedPhoneNumber
        phoneError.isVisible = state.showPhoneNumberError
        phoneError.text = state.phoneNumberErrorHint.toCharSequence(requireContext())
        agreement.text = state.agreement
        confirmButton.isVisible = state.phoneMode != PhoneConfirmationViewState.PhoneMode.DO_NOT_SHOW
        // The button is disabled while a code is being sent, alongside the view model's own check
        // against a second send.
        confirmButton.isEnabled = !state.showLoadingInConfirmButton
        // The button's current state is passed to ConfirmButtonLambda along with the view state;
        // None is used when it is not a BankButtonView.ButtonState.
        confirmButton.render { ConfirmButtonLambda(state)(it as? BankButtonView.ButtonState ?: BankButtonView.ButtonState.None) }
    }
}
