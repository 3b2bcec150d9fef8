/*
 * Holds the state, side effects and three listeners of the transfer amount screen. The listeners
 * reach the screen through the fragment's view model or binding. The amount watcher rewrites the
 * shared transfer data and the state, then requests validation through a side effect. The other
 * two listeners hide the keyboard and skip their work once the fragment's view is gone.
 */
package amount

import amountstate.AmountValidation
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.TransferAmountInputFragment
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumButtonState
import databinding.TransferAmountInputBinding
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.ValidationType

/** What the amount screen shows. */
internal data class TransferAmountViewState(
    val title: String,
    val currency: String,
    val fee: String?,
    val commentError: String?,
    val buttons: List<StadiumButtonState>,
)

/**
 * One-off events for the screen, emitted through the view model alongside its state.
 */
internal sealed interface TransferAmountSideEffect : SideEffect {
    object HideKeyboard : TransferAmountSideEffect
    object ValidateAmount : TransferAmountSideEffect
    object WiggleAmount : TransferAmountSideEffect
}

/** A typed amount goes into the transfer and is checked again against the limits. */
internal class AmountInputTextWatcher(private val fragment: TransferAmountInputFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        val model = fragment.viewModel
        val amount = NumberFormatUtils.parseAmount(s.toString())
        // Returns early when the parsed amount equals the stored one, so rewriting the field with
        // the same value resets nothing and starts no validation.
        if (amount == model.dataManager.transferProcessData.transferringAmount) return
        // The transfer data is replaced with a copy holding the new amount before the screen state
        // changes.
        model.dataManager.transferProcessData = model.dataManager.transferProcessData.copy(transferringAmount = amount)
        // Each new amount resets the input's look to Regular and clears the earlier validation
        // result before the new check.
        model.setState(model.getState().copy(amount = amount, amountInput = ValidationType.Regular, validation = AmountValidation.None))
        model.emitSideEffect(TransferAmountSideEffect.ValidateAmount)
    }
}

/** Paging to another button hides the keyboard's focus from the amount. */
internal class AmountPageChangeListener(private val fragment: TransferAmountInputFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // The view check drops the effect when the fragment has no view, for example when a page
        // change arrives after the view is destroyed.
        if (fragment.view != null) fragment.viewModel.emitSideEffect(TransferAmountSideEffect.HideKeyboard)
    }
}

/** The comment is typed on the system keyboard: the amount's own keyboard hides while it has the focus. */
internal class CommentFocusListener(
    private val fragment: TransferAmountInputFragment,
    private val binding: TransferAmountInputBinding,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The amount keyboard is hidden while the comment has focus and shows again when the
        // comment loses it.
        if (fragment.view != null) binding.keyboard.isVisible = !hasFocus
    }
}
