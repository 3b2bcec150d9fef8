/*
 * Drives the savings goal screen and starts from a state built from the params. On creation it
 * reports an open event, checks any prefilled date, and feeds the goal flow for the agreement into
 * state through StateCollector. onSaveClick runs both validators and writes their results into
 * state, and it asks ActionsHelper to change the goal only when both pass.
 */
package com.yandex.bank.feature.savings.internal.screens.goal

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.core.utils.text.Text
import config.RemoteConfig
import com.yandex.bank.core.mvp.SideEffect
import navigation.Router
import java.math.BigDecimal
import java.time.LocalDate
import ru.yandex.mobile.gasstations.R
import savingsgoal.GoalScreenModel
import savingsgoal.GoalScreenState
import savingsgoal.GoalStateMapper
import savingsgoal.StateCollector
import savingshelpers.ActionsHelper

@SuppressLint("StaticFieldLeak")
internal class SavingsAccountGoalViewModel(
    private val params: SavingsAccountGoalParams,
    val router: Router,
    context: Context,
    private val remoteConfig: RemoteConfig,
    private val actionsHelper: ActionsHelper,
    private val analyticsReporter: AppAnalyticsReporter,
    mapper: GoalStateMapper
) : BaseViewModel<GoalScreenModel, GoalScreenState>(
    {
        /**
         * The initial state uses the params' title and subtitle or falls back to default strings,
         * keeps any prefilled date and amount, and enables the fast action when the params carry a
         * date or an amount.
         */
        GoalScreenState(
            title = params.title ?: context.getString(R.string.bank_sdk_savings_goal_title_default),
            subtitle = params.subtitle ?: context.getString(R.string.bank_sdk_savings_goal_subtitle_default),
            createdGoalDate = params.date,
            createdGoalAmount = params.amount,
            enableFastAction = params.amount != null || params.date != null
        )
    },
    mapper
) {

    init {
        analyticsReporter.eventReporter.reportEvent("savings.account.add_goal.open", null)

        // A prefilled date is validated at once; only an error changes the state
        params.date?.let { date ->
            validateDate(date)?.let { error ->
                setState(getState().copy(dateError = error))
            }
        }

        actionsHelper.getGoalFlow(params.agreementId)
            .collectIn(viewModelScope, StateCollector(this))
    }

    // Passes only a positive amount whose integer part is at most the remote-config maximum;
    // toInt() drops the fraction, so with a maximum of 1000 an amount of 1000.50 passes, while
    // null, zero and negative amounts fail.
    fun validateAmount(amount: MoneyEntity?): GoalScreenModel.InputError? =
        if (amount != null && amount.amount.toInt() <= remoteConfig.getGoalsMaxAmount() &&
            amount.amount > BigDecimal.ZERO
        ) {
            null
        } else {
            GoalScreenModel.InputError(
                text = Text.Resource(R.string.bank_sdk_savings_goal_input_error_amount)
            )
        }

    fun validateDate(date: LocalDate?): GoalScreenModel.InputError? {
        // Today itself is allowed, because only dates strictly before now fail; the upper bound is
        // today plus the configured number of years, and a date exactly that many years ahead
        // still passes.
        val error = when {
            date == null -> Text.Resource(R.string.bank_sdk_savings_goal_input_error_date)
            date.isBefore(LocalDate.now()) ->
                Text.Resource(R.string.bank_sdk_savings_goal_input_error_date_before_now)
            date.isAfter(LocalDate.now().plusYears(remoteConfig.getGoalsMaxYears().toLong())) ->
                Text.Resource(R.string.bank_sdk_savings_goal_input_error_date)
            else -> null
        }
        return if (error != null) {
            GoalScreenModel.InputError(
                text = error
            )
        } else {
            null
        }
    }

    /** Saves the goal when both fields hold; else each shows its error. */
    fun onSaveClick(amount: MoneyEntity?, date: LocalDate?) {
        val amountError = validateAmount(amount)
        val dateError = validateDate(date)
        // Both errors are written even when null, which clears errors shown by an earlier attempt.
        setState(getState().copy(amountError = amountError, dateError = dateError))
        if (amountError == null && dateError == null) {
            // Amount and date cannot be null here, because both validators return an error for
            // null.
            actionsHelper.changeGoal(params.agreementId, getToken(TOKEN_KEY), amount, date)
        }
    }

    interface Factory {
        fun create(params: SavingsAccountGoalParams): SavingsAccountGoalViewModel
    }

    sealed interface GoalViewAction : SideEffect {
        object Confirm : GoalViewAction
        object Dismiss : GoalViewAction
    }

    companion object {
        const val TOKEN_KEY = "IDEMPOTENCY_KEY_FOR_GOAL"
    }
}
