/*
 * Drives the lock-money screen. It seeds state from the params and reports the open event. It then
 * follows the agreement's lock flow for the view model's lifetime. onLockClick starts a lock, and
 * every status the flow emits is reported, may close the screen, and is folded back into state.
 */
package com.yandex.bank.feature.savings.internal.screens.lock

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.SavingsAccountLockMoneyResultResult
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.feature.savings.api.SavingsActionStatus
import navigation.Router
import savingshelpers.ActionsHelper
import savingslock.SavingsAccountLockState
import savingslock.SavingsAccountLockViewState
import savingslock.SavingsAccountLockViewStateMapper

internal class SavingsAccountLockViewModel(
    private val params: SavingsAccountLockParams,
    private val router: Router,
    private val reporter: AppAnalyticsReporter,
    private val actionsHelper: ActionsHelper,
    mapper: SavingsAccountLockViewStateMapper,
) : BaseViewModel<SavingsAccountLockViewState, SavingsAccountLockState>(
    {
        /**
         * Initial state copies only the title and subtitle; the progress flag is set later from
         * flow statuses.
         */
        SavingsAccountLockState(
            title = params.title,
            subtitle = params.subtitle
        )
    },
    mapper
) {
    init {
        reporter.eventReporter.reportEvent("savings.account.lock_money.open", null)
        actionsHelper.getLockFlow(params.agreementId).collectIn(viewModelScope) {
            when (it.status) {
                // Nothing extra here; the setState below still runs and marks the lock as in
                // progress.
                SavingsActionStatus.IN_PROGRESS -> { }

                SavingsActionStatus.SUCCESS -> {
                    reporter.reportSavingsAccountLockMoneyResult(SavingsAccountLockMoneyResultResult.OK)
                    router.back()
                }

                SavingsActionStatus.ERROR -> {
                    // Passes the same key that onLockClick hands to getToken, and only when the
                    // status carries an error object.
                    it.error?.let { error ->
                        releaseTokenOnError("IDEMPOTENCY_KEY_FOR_LOCK", error)
                    }
                    reporter.reportSavingsAccountLockMoneyResult(SavingsAccountLockMoneyResultResult.ERROR)
                }
            }

            // Runs for every status, so the progress flag is true only for IN_PROGRESS and false
            // after SUCCESS or ERROR; title and subtitle carry over from the current state.
            setState(
                SavingsAccountLockState(
                    title = state.title,
                    subtitle = state.subtitle,
                    isLockInProgress = it.status == SavingsActionStatus.IN_PROGRESS
                )
            )
        }
    }

    /** Locks the account's money; the lock's progress comes back on the lock flow. */
    fun onLockClick() = actionsHelper.changeLock(params.agreementId, getToken("IDEMPOTENCY_KEY_FOR_LOCK"), true)

    interface LockViewModelFactory {

        fun create(params: SavingsAccountLockParams): SavingsAccountLockViewModel
    }
}
