/*
 * Binds the setup screen to its view model. Data loads once, on first creation. Typing in either
 * money field updates the view model's input and persists a draft. The save button saves with a
 * null argument, and a second-factor success arriving under SECOND_FACTOR_KEY goes to the view
 * model. Each state redraws the title, fields, payment method, load error and save button, while
 * side effects show a toast or focus the first refused field.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import bindings.AutoTopupSetupBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.getArgs
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.autotopup.api.TwoFactorAuthResult
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupInputType
import com.yandex.bank.core.mvp.SideEffect
import setupstate.AmountFieldViewState
import setupstate.AutoTopupSetupViewState

/** Sets up the account's auto top-up: its amount, the balance it tops up below, and saving it. */
internal class AutoTopupSetupFragment(
    private val viewModelFactory: AutoTopupSetupViewModel.Factory,
) : BaseMvvmFragment<AutoTopupSetupBinding, AutoTopupSetupViewState, AutoTopupSetupViewModel>(
    viewModelClass = AutoTopupSetupViewModel::class.java
) {

    override fun createViewModel() = viewModelFactory.create(getArgs())

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = AutoTopupSetupBinding.inflate(inflater, container)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not called after a restore. The result listener is registered every time, and because it
        // is tied to this fragment's lifecycle, results reach it once the fragment is started.
        if (savedInstanceState == null) viewModel.loadData()
        // A confirmed code saves again with its token; a cancelled check leaves the setup as it is.
        parentFragmentManager.setFragmentResultListener(SECOND_FACTOR_KEY, this) { _, result ->
            CardSecondFactorHelperImpl.parseSecondFactorResult(result, {
                viewModel.onReceiveTwoAuthResultEffect(TwoFactorAuthResult.Success(it))
            }, {})
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each change is kept and sent to the server's check.
        binding.amount.doAfterTextChanged { onInput(AutoTopupInputType.AMOUNT, it) }
        binding.threshold.doAfterTextChanged { onInput(AutoTopupInputType.THRESHOLD, it) }
        binding.save.setOnClickListener { viewModel.saveAutoTopup(null) }
    }

    /**
     * Runs after every text change, including those made by renderField's setText. Because
     * renderField sets text only when it differs, echoing the typed text back does not loop.
     */
    private fun onInput(type: AutoTopupInputType, text: CharSequence?) {
        viewModel.updateInputState(type, text?.toString())
        viewModel.persistDraft()
    }

    override fun render(state: AutoTopupSetupViewState) = with(binding) {
        title.text = state.title
        type.text = state.typeTitle
        renderField(amountTitle, amount, amountError, state.amount)
        renderField(thresholdTitle, threshold, thresholdError, state.threshold)
        paymentMethod.text = state.paymentMethod
        loadError.isVisible = state.isError
        save.text = state.saveButtonText
        // Save is hidden while loading or after a load error, and disabled rather than hidden
        // while saving, so it cannot be pressed twice.
        save.isVisible = !state.isLoading && !state.isError
        save.isEnabled = !state.isSaving
    }

    /** A field the type lacks is hidden; the typed text is set only when it differs, so typing keeps its place. */
    private fun renderField(title: TextView, input: EditText, error: TextView, field: AmountFieldViewState?) {
        // The title and the input hide together when the state has no such field; the error view
        // follows its own error.
        listOf(title, input).forEach { it.isVisible = field != null }
        title.text = field?.title
        // setText would fire the watchers again and reset the cursor, so it runs only when the
        // state's text differs from what is shown.
        if (field != null && input.text.toString() != field.text) input.setText(field.text)
        error.text = field?.error
        error.isVisible = field?.error != null
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Only the first entry of ShakeInput's list is used; any other effect goes to the base
        // fragment.
        when (sideEffect) {
            is AutoTopupSetupViewModel.Action.Snackbar ->
                Toast.makeText(requireContext(), sideEffect.text.toCharSequence(requireContext()), Toast.LENGTH_LONG).show()
            // The first refused field takes the focus.
            is AutoTopupSetupViewModel.Action.ShakeInput -> when (sideEffect.types.firstOrNull()) {
                AutoTopupInputType.AMOUNT -> binding.amount.requestFocus()
                AutoTopupInputType.THRESHOLD -> binding.threshold.requestFocus()
                // An empty list changes nothing.
                null -> Unit
            }
            else -> super.consumeSideEffect(sideEffect)
        }
    }

    /**
     * The code check must post its result to the parent fragment manager under this key, since
     * only that manager is listened to.
     */
    companion object {
        /** The code check's answer comes back under this key. */
        const val SECOND_FACTOR_KEY = "AUTO_TOPUP_SECOND_FACTOR"
    }
}
