/*
 * Runs savings-account setting changes and account closing as background coroutines and publishes
 * each action's progress as per-agreement shared flows of state objects. Each change method
 * fetches the flow for its agreement and action kind, then hands updateSettings a repository call,
 * a mapper that builds the state object, and snackbar callbacks. updateSettings emits IN_PROGRESS,
 * awaits the Result, emits SUCCESS or ERROR, clears the replay cache and then runs the callback on
 * the main scope. close repeats that sequence inline. The get*Flow methods return the same flow
 * instances the actions emit into, so a screen can subscribe before or after starting an action.
 */
package com.yandex.bank.feature.savings.internal.helpers

import android.content.Context
import scopes.AppCoroutineScopes
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.feature.savings.api.SavingsActionStatus
import com.yandex.bank.feature.savings.internal.data.SavingsRepository
import com.yandex.bank.feature.savings.internal.interactors.SavingsAccountInteractor
import java.math.BigDecimal
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import ru.yandex.mobile.gasstations.R
import savingsactions.CloseState
import savingsactions.GoalState
import savingsactions.LockState
import savingsactions.NameState
import savingsactions.SnackbarController
import savingsactions.ThemeState
import savings.GoalRequest
import savingshelpers.ActionsHelper

internal class SavingsAccountActionsHelperImpl(
    private val scopes: AppCoroutineScopes,
    private val context: Context,
    private val repository: SavingsRepository,
    private val interactor: SavingsAccountInteractor,
    private val snackbarController: SnackbarController,
) : ActionsHelper {
    /**
     * One map per action kind, keyed by agreementId, each holding the flow of that kind's states.
     * No shown code removes an entry, so a flow lives as long as this helper.
     */
    private val lockFlows = ConcurrentHashMap<String, MutableSharedFlow<LockState>>()
    private val goalFlows = ConcurrentHashMap<String, MutableSharedFlow<GoalState>>()
    private val closeFlows = ConcurrentHashMap<String, MutableSharedFlow<CloseState>>()
    private val nameFlows = ConcurrentHashMap<String, MutableSharedFlow<NameState>>()
    private val themeFlows = ConcurrentHashMap<String, MutableSharedFlow<ThemeState>>()

    /**
     * Sends only the new colour theme id. Progress goes to the agreement's theme flow. Failures
     * are logged and shown in a snackbar, and success uses the default no-op callback.
     */
    override fun changeTheme(
        agreementId: String,
        idempotencyToken: String?,
        newThemeId: String
    ) {
        updateSettings(
            flow = themeFlows.getOrCreateFlow(agreementId),
            settingsCall = {
                repository.setSettings(
                    agreementId = agreementId,
                    idempotencyToken = idempotencyToken,
                    colorThemeId = newThemeId
                )
            },
            actionMapper = { actionStatus, error ->
                ThemeState(
                    theme = newThemeId,
                    status = actionStatus,
                    error = error
                )
            },
            onError = {
                Logger.e("Can't change theme of savings account", it, listOf(agreementId, newThemeId))
                snackbarController.show(
                    title = context.getString(R.string.bank_sdk_savings_theme_change_failed_title),
                    subtitle = context.getString(R.string.bank_sdk_common_error_try_again)
                )
            }
        )
    }

    /**
     * Refuses to lock or unlock when the known balance is zero or negative, and reports the
     * outcome in both directions with snackbars chosen by the locked flag.
     */
    override fun changeLock(agreementId: String, idempotencyToken: String?, locked: Boolean) {
        val balance = interactor.balance
        // A null balance is treated as unknown and lets the request proceed. An amount of 0.00 or
        // -5 shows the "not enough" snackbar instead, and the same check applies when locked is
        // false.
        if (balance != null && balance.amount <= BigDecimal.ZERO) {
            snackbarController.show(
                title = context.getString(R.string.bank_sdk_savings_lock_money_snackbar_not_enough_doe_title),
                subtitle = context.getString(R.string.bank_sdk_savings_lock_money_snackbar_not_enough_doe_subtitle)
            )
            // Returning here emits nothing, so lock-flow subscribers see no IN_PROGRESS or ERROR
            // state for a refused request.
            return
        }
        updateSettings(
            flow = lockFlows.getOrCreateFlow(agreementId),
            settingsCall = {
                repository.setSettings(
                    agreementId = agreementId,
                    idempotencyToken = idempotencyToken,
                    frozen = locked
                )
            },
            actionMapper = { actionStatus, error ->
                LockState(
                    locked = locked,
                    status = actionStatus,
                    error = error
                )
            },
            onError = {
                Logger.e("Unable to change lock for savings account", it, "agreementId: $agreementId; locked: $locked")
                val (title, subtitle) = if (locked) {
                    // locked == true means the failed request was trying to lock, so the
                    // locking-error texts are used; otherwise the unlock-failure texts are used.
                    R.string.bank_sdk_savings_lock_money_snackbar_locking_error_title to
                            R.string.bank_sdk_savings_lock_money_snackbar_locking_error_subtitle
                } else {
                    R.string.bank_sdk_savings_unlock_money_snackbar_removal_failed_title to
                            R.string.bank_sdk_savings_unlock_money_snackbar_removal_failed_subtitle
                }
                snackbarController.show(
                    title = context.getString(title),
                    subtitle = context.getString(subtitle)
                )
            },
            onSuccess = {
                val (title, subtitle) = if (locked) {
                    // Same pairing for success: the locked flag picks the "locked" or "removed"
                    // title and subtitle.
                    R.string.bank_sdk_savings_lock_money_snackbar_locked_title to
                            R.string.bank_sdk_savings_lock_money_snackbar_locked_subtitle
                } else {
                    R.string.bank_sdk_savings_unlock_money_snackbar_removed_title to
                            R.string.bank_sdk_savings_unlock_money_snackbar_removed_subtitle
                }
                snackbarController.show(
                    title = context.getString(title),
                    subtitle = context.getString(subtitle)
                )
            }
        )
    }

    /**
     * newName may be null and is passed unchanged as accountName; the effect of null is decided by
     * the repository.
     */
    override fun changeName(agreementId: String, idempotencyToken: String?, newName: String?) {
        updateSettings(
            flow = nameFlows.getOrCreateFlow(agreementId),
            settingsCall = {
                repository.setSettings(
                    agreementId = agreementId,
                    idempotencyToken = idempotencyToken,
                    accountName = newName
                )
            },
            actionMapper = { actionStatus, error ->
                NameState(
                    name = newName,
                    status = actionStatus,
                    error = error
                )
            },
            onError = {
                Logger.e("Unable to rename savings account", it, agreementId)
                snackbarController.show(
                    title = context.getString(R.string.bank_sdk_savings_name_change_failed_title),
                    subtitle = context.getString(R.string.bank_sdk_common_error_try_again)
                )
            }
        )
    }

    override fun changeGoal(
        agreementId: String,
        idempotencyToken: String?,
        amount: MoneyEntity?,
        date: LocalDate?,
    ) {
        // The goal is sent only when both amount and date are present; in every other case the
        // request asks to delete the goal.
        updateSettings(
            flow = goalFlows.getOrCreateFlow(agreementId),
            settingsCall = {
                val goal = if (amount != null && date != null) {
                    // The goal's date goes as its title.
                    GoalRequest(
                        target = amount,
                        title = date.format(DateTimeFormatter.ISO_DATE),
                    )
                } else {
                    // For example, amount set but date null gives goal == null and deleteGoal ==
                    // true, so the goal is deleted and the given amount is dropped.
                    null
                }
                repository.setSettings(
                    agreementId = agreementId,
                    idempotencyToken = idempotencyToken,
                    goal = goal,
                    deleteGoal = goal == null
                )
            },
            actionMapper = { actionStatus, error ->
                GoalState(
                    date = date,
                    amount = amount,
                    status = actionStatus,
                    error = error
                )
            },
            onError = {
                Logger.e("Can't change goal of savings account", it, listOf(agreementId, amount, date))
                snackbarController.show(
                    title = context.getString(R.string.bank_sdk_savings_goal_snackbar_saving_error),
                    subtitle = context.getString(R.string.bank_sdk_common_error_try_again)
                )
            }
        )
    }

    /**
     * Uses the same emit, call, emit and reset sequence as updateSettings, but with
     * repository.closeAccount and no success callback. Logging happens on the background
     * coroutine, and only the snackbar is moved to the main context.
     */
    override fun close(agreementId: String, idempotencyToken: String?) {
        val flow = closeFlows.getOrCreateFlow(agreementId)

        scopes.background.launch {
            flow.emit(
                CloseState(
                    status = SavingsActionStatus.IN_PROGRESS
                )
            )
            val closeResult = repository.closeAccount(
                agreementId = agreementId,
                idempotencyToken = idempotencyToken
            )
            // closeAccount returns a Result, so failures arrive as a value here rather than as a
            // thrown exception.
            val error = closeResult.exceptionOrNull()
            if (error == null) {
                flow.emit(
                    CloseState(
                        status = SavingsActionStatus.SUCCESS
                    )
                )
                // Clearing the replay cache after the final state means later subscribers don't
                // receive a stale SUCCESS. Collectors that are already subscribed still get values
                // that were buffered before the reset.
                flow.resetReplayCache()
            } else {
                Logger.e("Failed to close account", error, agreementId)
                flow.emit(
                    CloseState(
                        status = SavingsActionStatus.ERROR,
                        error = error
                    )
                )
                flow.resetReplayCache()
                // The snackbar is shown inside the main scope's context, while the repository call
                // above stays on the background scope.
                withContext(scopes.main.coroutineContext) {
                    snackbarController.show(
                        title = context.getString(R.string.bank_sdk_savings_account_closing_failed_title),
                        subtitle = context.getString(R.string.bank_sdk_common_error_try_again)
                    )
                }
            }
        }
    }

    /**
     * Returns the agreement's flow from the map, creating and storing it on first use. Emitters
     * and get*Flow callers therefore share one instance per agreement and action kind.
     */
    private fun <T> MutableMap<String, MutableSharedFlow<T>>.getOrCreateFlow(
        agreementId: String
    ): MutableSharedFlow<T> {
        // With replay 1 and DROP_OLDEST, emit never suspends. A slow collector may skip from
        // IN_PROGRESS straight to the final state, and a screen opened mid-request receives the
        // current IN_PROGRESS.
        return this.getOrPut(agreementId) {
            // Replays the latest state to new collectors
            MutableSharedFlow(
                replay = 1,
                onBufferOverflow = BufferOverflow.DROP_OLDEST
            )
        }
    }

    /**
     * Shared driver for the setting changes. actionMapper builds the state for each phase, onError
     * and onSuccess run on the main context after the final emit, and the whole method returns
     * immediately because the work runs in a launched coroutine.
     */
    private fun <T> updateSettings(
        flow: MutableSharedFlow<T>,
        settingsCall: suspend () -> Result<Unit>,
        actionMapper: (SavingsActionStatus, Throwable?) -> T,
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        scopes.background.launch {
            // Emitting before the repository call lets observers show progress while the request
            // is pending.
            flow.emit(actionMapper(SavingsActionStatus.IN_PROGRESS, null))
            // settingsCall reports failure through its Result, so a failed request still reaches
            // the ERROR emit below.
            val actionResult = settingsCall()
            val error = actionResult.exceptionOrNull()
            if (error == null) {
                flow.emit(actionMapper(SavingsActionStatus.SUCCESS, null))
                // The reset after the terminal state means a subscriber arriving later starts with
                // no state, not the last outcome.
                flow.resetReplayCache()
                // The callbacks show snackbars, so they are run in the main scope's context
                // instead of on the background scope.
                withContext(scopes.main.coroutineContext) {
                    onSuccess()
                }
            } else {
                // The ERROR state carries the Throwable, so collectors can read the same error
                // that is passed to onError.
                flow.emit(actionMapper(SavingsActionStatus.ERROR, error))
                flow.resetReplayCache()
                withContext(scopes.main.coroutineContext) {
                    onError(error)
                }
            }
        }
    }

    /**
     * Each getter returns the shared mutable flow as a read-only Flow. Calling it for a new
     * agreementId creates an empty flow that later actions emit into.
     */
    override fun getThemeFlow(agreementId: String): Flow<ThemeState> {
        return themeFlows.getOrCreateFlow(agreementId)
    }

    override fun getCloseFlow(agreementId: String): Flow<CloseState> {
        return closeFlows.getOrCreateFlow(agreementId)
    }

    override fun getNameFlow(agreementId: String): Flow<NameState> {
        return nameFlows.getOrCreateFlow(agreementId)
    }

    override fun getLockFlow(agreementId: String): Flow<LockState> {
        return lockFlows.getOrCreateFlow(agreementId)
    }

    /**
     * Because of the replay cache, a goal subscriber gets a state only if a request for this
     * agreement is still in progress, or its final state was emitted without a reset afterwards.
     */
    override fun getGoalFlow(agreementId: String): Flow<GoalState> {
        return goalFlows.getOrCreateFlow(agreementId)
    }
}
