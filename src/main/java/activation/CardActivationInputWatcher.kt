/*
 * Forwards the field's text to the card activation view model after each change; the other two
 * callbacks do nothing.
 */
package activation

import android.text.Editable
import android.text.TextWatcher
import com.yandex.bank.feature.card.internal.presentation.cardactivation.CardActivationFragment

/** Hands what the user typed to the screen's view model. */
internal class CardActivationInputWatcher(private val fragment: CardActivationFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes an empty string, so the view model never gets null. The
        // fragment's viewModel is read on every change.
        fragment.viewModel.onInputChanged(s?.toString().orEmpty())
    }
}
