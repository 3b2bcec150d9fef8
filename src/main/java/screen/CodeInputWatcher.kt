/*
 * Watches the code field and passes each edit of it to the screen's view model.
 */
package screen

import android.text.Editable
import android.text.TextWatcher
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationFragment
import databinding.CodeConfirmationBinding
import resource.Resource

/** Hands the screen's view model each edit of the code, and the code once it has all its digits. */
internal class CodeInputWatcher(
    private val binding: CodeConfirmationBinding,
    private val fragment: CodeConfirmationFragment
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Reads the field from the binding rather than from the Editable it is given.
        val code = binding.codeInput.text?.toString().orEmpty()
        val viewModel = fragment.viewModel
        viewModel.onCodeEdited(code)
        // The expected length comes only from a loaded OTP request. Until that request has loaded,
        // or if its data is null, each edit is reported and nothing more.
        val length = (viewModel.getState().otpRequest as? Resource.Success)?.data?.codeLength ?: return
        // Only an exact length sends the code. With a length of 6, typing the sixth digit sends
        // it, but a pasted 7-digit code does not.
        if (code.length == length) viewModel.onCodeReady(code)
    }
}
