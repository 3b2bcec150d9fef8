/*
 * Edits a savings account's name and sends the trimmed text to the view model on save. The save
 * button depends on two inputs: the loading flag copied from each rendered state, and the current
 * text, checked on every edit against the view model's length rule. Both paths end in
 * updateButton, so the button always reflects whichever input changed last.
 */
package com.yandex.bank.feature.savings.internal.screens.name

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.SavingsAccountNameBinding
import ru.yandex.mobile.gasstations.R
import savingsname.SavingsAccountNameViewState

/** Renames a savings account: the name typed is saved unless it is empty or too long. */
internal class SavingsAccountNameFragment(
    private val viewModelFactory: SavingsAccountNameViewModel.NameViewModelFactory
) : BaseMvvmFragment<SavingsAccountNameBinding, SavingsAccountNameViewState, SavingsAccountNameViewModel>(
    viewModelClass = SavingsAccountNameViewModel::class.java
) {

    private val params: SavingsAccountNameParams by lazyScreenParams()

    /**
     * Kept from the last state so that text edits, which arrive without a state, still leave the
     * button disabled while a save is running.
     */
    private var loading = false

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SavingsAccountNameBinding {
        val view = inflater.inflate(R.layout.bank_sdk_savings_account_name, container, false)
        return SavingsAccountNameBinding(
            view as LinearLayout,
            view.findViewById(R.id.title),
            view.findViewById(R.id.subtitle),
            view.findViewById(R.id.nameInput),
            view.findViewById(R.id.nameError),
            view.findViewById(R.id.primaryButton)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The current name is filled in only on first creation, so after recreation the restored
        // text stays. This setText fires no edit listener, because doAfterTextChanged is attached
        // only on the next line.
        if (savedInstanceState == null) fragmentBinding.nameInput.setText(params.currentName)
        fragmentBinding.nameInput.doAfterTextChanged { updateButton() }
        fragmentBinding.primaryButton.setOnClickListener { viewModel.onSaveClick(fragmentBinding.nameInput.text.toString().trim()) }
    }

    override fun render(state: SavingsAccountNameViewState) = with(fragmentBinding) {
        // Only the Content state is expected here; any other SavingsAccountNameViewState subtype
        // throws ClassCastException.
        val content = state as SavingsAccountNameViewState.Content
        title.text = content.title.toCharSequence(requireContext())
        subtitle.text = content.subtitle.toCharSequence(requireContext())
        loading = content.isLoading
        updateButton()
    }

    /** Saving waits for a name that fits, and for the rename under way. */
    private fun updateButton() = with(fragmentBinding) {
        val name = nameInput.text.toString().trim()
        val tooLong = viewModel.isLengthExceeded(name)
        nameError.isVisible = tooLong
        primaryButton.renderAction(loading, Text.Resource(R.string.bank_sdk_savings_name_save))
        // For example, three spaces trim to an empty name, which disables the button without
        // showing the error, while a name over the limit shows the error and also disables the
        // button.
        primaryButton.isEnabled = !loading && !tooLong && name.isNotEmpty()
    }
}
