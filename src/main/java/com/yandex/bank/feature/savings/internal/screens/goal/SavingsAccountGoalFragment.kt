/*
 * Takes a goal sum and date from the user and hands them, already parsed, to the view model, which
 * answers with a GoalScreenModel. The binding is assembled by hand from view lookups. The fields
 * are pre-filled from the view model's state only on first creation, and render then shows each
 * field's error and the save button's progress.
 */
package com.yandex.bank.feature.savings.internal.screens.goal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.SavingsAccountGoalBinding
import java.time.LocalDate
import ru.yandex.mobile.gasstations.R
import savingsgoal.GoalScreenModel

/** Sets a savings account's goal: a sum in rubles and the date (yyyy-mm-dd) to save it by. */
internal class SavingsAccountGoalFragment(
    private val viewModelFactory: SavingsAccountGoalViewModel.Factory
) : BaseMvvmFragment<SavingsAccountGoalBinding, GoalScreenModel, SavingsAccountGoalViewModel>(
    viewModelClass = SavingsAccountGoalViewModel::class.java
) {

    private val params: SavingsAccountGoalParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SavingsAccountGoalBinding {
        val view = inflater.inflate(R.layout.bank_sdk_savings_account_goal, container, false)
        // The root is cast to LinearLayout, so the layout's root view must be one; each child is
        // found by id and typed by the binding parameter it fills.
        return SavingsAccountGoalBinding(
            view as LinearLayout,
            view.findViewById(R.id.title),
            view.findViewById(R.id.subtitle),
            view.findViewById(R.id.amountInput),
            view.findViewById(R.id.amountError),
            view.findViewById(R.id.dateInput),
            view.findViewById(R.id.dateError),
            view.findViewById(R.id.primaryButton)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Filling the fields only when savedInstanceState is null leaves the restored text alone
        // after recreation; a missing goal amount or date leaves its field empty.
        if (savedInstanceState == null) with(viewModel.getState()) {
            fragmentBinding.amountInput.setText(createdGoalAmount?.amount?.toPlainString())
            fragmentBinding.dateInput.setText(createdGoalDate?.toString())
        }
        fragmentBinding.primaryButton.setOnClickListener {
            // Text that parseAmount rejects becomes null and is still passed to onSaveClick; a
            // parsed amount is always wrapped as rubles together with its formatted text.
            val amount = NumberFormatUtils.parseAmount(fragmentBinding.amountInput.text.toString())
                ?.let { MoneyEntity(it, RUB, NumberFormatUtils.formatCurrency(it, RUB)) }
            // After trimming, any text not in yyyy-mm-dd form, an empty field included, makes
            // LocalDate.parse throw, and runCatching turns that into null.
            val date = runCatching { LocalDate.parse(fragmentBinding.dateInput.text.toString().trim()) }.getOrNull()
            viewModel.onSaveClick(amount, date)
        }
    }

    override fun render(state: GoalScreenModel) = with(fragmentBinding) {
        title.text = state.title.toCharSequence(requireContext())
        subtitle.text = state.subtitle.toCharSequence(requireContext())
        showError(amountError, state.amountError)
        showError(dateError, state.dateError)
        primaryButton.renderAction(state.isLoading, Text.Resource(R.string.bank_sdk_savings_goal_save))
    }

    /**
     * A null error hides its view and clears its text; both fields use this same helper.
     */
    private fun showError(view: TextView, error: GoalScreenModel.InputError?) {
        view.isVisible = error != null
        view.text = error?.text?.toCharSequence(requireContext())
    }

    private companion object {
        const val RUB = "RUB"
    }
}
