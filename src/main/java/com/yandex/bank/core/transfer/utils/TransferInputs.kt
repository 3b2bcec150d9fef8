/*
 * Helpers for transfer screens: a watcher that passes on each text change, a watcher that can be
 * muted during edits made in code, a dialog for choosing a bank and an error dialog with a retry
 * button. Both dialogs close before they run their callback and are shown on the fragment's
 * activity under a fixed tag.
 */
package com.yandex.bank.core.transfer.utils

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView

/** Hands [input]'s text on each change. */
class InputTextWatcher(@Suppress("unused") private val input: LoadableInput, private val onChanged: (String?) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // A null editable is passed on as null, not as an empty string.
        onChanged(s?.toString())
    }
}

/** Asks to send to the bank [arguments] names; its button chooses it. */
fun showBankSelectionDialog(fragment: Fragment, arguments: BottomSheetDialogView.State.Content, onSelect: () -> Unit) {
    BottomSheetDialogView(fragment.requireContext()).apply {
        // The content's title also labels the primary button.
        setState(BottomSheetDialogView.State(arguments, primary = BankButtonView.State.Model(arguments.title)))
        binding.primaryButton.setOnClickListener {
            close()
            onSelect()
        }
        show(fragment.requireActivity(), "bank_selection")
    }
}

/** Hands each text change on, except those made inside [withDisabledEvents]. */
class Router(private val onText: (CharSequence) -> Unit) : TextWatcher {
    private var enabled = true

    /**
     * Muting lasts only for the block. The finally turns events back on even if the block throws;
     * a nested call turns them on when the inner block ends.
     */
    fun withDisabledEvents(block: () -> Unit) {
        enabled = false
        try { block() } finally { enabled = true }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // A null editable is passed on as an empty sequence.
        if (enabled) onText(s ?: "")
    }
}

/** Shows that a step failed, with [message] (the server's, else a general one); its button runs [retry]. */
fun Fragment.showError(message: String?, retry: () -> Unit) {
    // Kept because inside apply below, this is the dialog, not the fragment.
    val fragment = this
    BottomSheetDialogView(requireContext()).apply {
        // The message from the caller is used when present; with a null message the general error
        // string is shown.
        setState(BottomSheetDialogView.State(
            BottomSheetDialogView.State.Content(
                Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_transfer_check_failed),
                message?.let { Text.Constant(it) } ?: Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_transfer_error)
            ),
            primary = BankButtonView.State.Model(Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_transfer_retry))
        ))
        binding.primaryButton.setOnClickListener {
            close()
            retry()
        }
        show(fragment.requireActivity(), "transfer_error")
    }
}
