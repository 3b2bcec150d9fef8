/*
 * Hosts the card limit screen with a binding built by hand. createBinding inflates the layout,
 * wires the period radio group, amount input, save and retry views to the view model, and wraps
 * the root in a ViewBinding. render reconciles the views against CardLimitViewState and skips
 * writes whose values already match, so the views' listeners do not echo values back. A
 * second-factor answer arrives as a fragment result under the period-limit request key and goes to
 * the view model. The Saved side effect posts a result and leaves the screen.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlimit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.core.mvp.SideEffect
import ru.yandex.mobile.gasstations.R

/** The card limits screen (see [CardLimitViewModel]); a saved limit answers the card screen under [SAVE_LIMIT_RESULT_KEY]. */
internal class CardLimitFragment(
    private val viewModelFactory: CardLimitViewModel.Factory,
    private val secondFactorHelper: CardSecondFactorHelper
) : BaseMvvmFragment<ViewBinding, CardLimitViewState, CardLimitViewModel>(viewModelClass = CardLimitViewModel::class.java) {

    private val root get() = binding.root

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered in onCreate with this fragment as lifecycle owner, so results
        // are delivered only while the fragment is started. The bundle goes to the helper together
        // with the view model's token and cancel handlers.
        parentFragmentManager.setFragmentResultListener(CardSecondFactorHelper.Request.PERIOD_LIMIT.key, this) { _, result ->
            secondFactorHelper.parseSecondFactorResult(result, viewModel::onSecondFactorResult, viewModel::onSecondFactorCancelled)
        }
    }

    override fun createViewModel() = viewModelFactory.create(requireScreenParams())

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_card_limit, container, false)
        // The checked id is turned into the button's position, which matches the index into the
        // state's period list. NO_ID comes when the check is cleared, for example as buttons are
        // removed, and is ignored.
        view.findViewById<RadioGroup>(R.id.limitPeriods).setOnCheckedChangeListener { group, id ->
            if (id != View.NO_ID) viewModel.onPeriodSelected(group.indexOfChild(group.findViewById(id)))
        }
        // Every edit sends the whole text, and a null editable is sent as an empty string.
        view.findViewById<EditText>(R.id.limitInput).doAfterTextChanged { viewModel.onAmountChanged(it?.toString().orEmpty()) }
        view.findViewById<View>(R.id.limitSave).setOnClickListener { viewModel.onSaveClick() }
        view.findViewById<View>(R.id.limitRetry).setOnClickListener { viewModel.load() }
        // ViewBinding has a single getRoot method, so a lambda returning the inflated view serves
        // as the binding.
        return ViewBinding { view }
    }

    override fun render(state: CardLimitViewState) {
        val periods = root.findViewById<RadioGroup>(R.id.limitPeriods)
        // Buttons are rebuilt only when the number of periods differs. Each rebuild gives every
        // button a freshly generated id.
        if (periods.childCount != state.periods.size) {
            periods.removeAllViews()
            // Unique generated ids let check() and the group's findViewById in the listener find
            // each button.
            state.periods.forEach { title -> periods.addView(RadioButton(requireContext()).apply { id = View.generateViewId(); text = title }) }
        }
        // getChildAt gives null when the index is out of range, for example with no periods before
        // load, so nothing is checked. Comparing ids avoids calling check again, which would fire
        // the listener.
        periods.getChildAt(state.selected)?.let { if (periods.checkedRadioButtonId != it.id) periods.check(it.id) }
        // The same progress view covers both the initial load and a save in flight.
        root.findViewById<View>(R.id.limitProgress).isVisible = state.loading || state.saving
        root.findViewById<View>(R.id.limitRetry).isVisible = state.loadFailed
        root.findViewById<TextView>(R.id.limitInputTitle).text = state.inputTitle
        // Text is written only when it differs. Writing it would move the cursor and fire
        // doAfterTextChanged again with the same value.
        root.findViewById<EditText>(R.id.limitInput).let { if (it.text.toString() != state.amount) it.setText(state.amount) }
        root.findViewById<TextView>(R.id.limitHint).text = state.hint.orEmpty()
        root.findViewById<TextView>(R.id.limitError).text = state.error?.toCharSequence(requireContext())
        // Saving is disabled while loading, after a failed load, and while a save is running.
        root.findViewById<View>(R.id.limitSave).isEnabled = !state.loading && !state.loadFailed && !state.saving
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        if (sideEffect == CardLimitViewModel.Saved) {
            // The bundle is empty because only the arrival of the key matters to the listener.
            parentFragmentManager.setFragmentResult(SAVE_LIMIT_RESULT_KEY, Bundle())
            router.exit()
        }
    }

    companion object {
        const val SAVE_LIMIT_RESULT_KEY = "SAVE_LIMIT_RESULT_KEY"
    }
}
