/*
 * Runs the savings-account close screen. On creation it logs an open event, subscribes to the
 * close flow for the agreement and starts a close at once, keying every attempt by one idempotency
 * token name. Each flow event updates the action button's progress flag. SUCCESS logs an OK result
 * and rebuilds the back stack, while ERROR releases the token and logs the failure. The action
 * button repeats the close with the same key, so its outcome arrives through the same
 * subscription.
 */
package com.yandex.bank.feature.savings.internal.screens.close

import androidx.lifecycle.viewModelScope
import closestate.SavingsAccountCloseState
import closestate.SavingsAccountCloseViewState
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.feature.savings.api.SavingsActionStatus
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import navigation.Router
import savingsfeature.CommunicationFullScreenInfoBinding
import savingsfeature.SavingsAccountNavigationHelper
import com.yandex.bank.core.mvp.SideEffect
import savingshelpers.ActionsHelper

internal class SavingsAccountCloseViewModel @AssistedInject constructor(
    @Assisted private val params: SavingsAccountCloseParams,
    private val router: Router,
    private val feature: CommunicationFullScreenInfoBinding,
    private val reporter: AppAnalyticsReporter,
    private val actionsHelper: ActionsHelper,
    private val navigationHelper: SavingsAccountNavigationHelper,
    mapper: SavingsAccountCloseViewStateMapper,
) : BaseViewModel<SavingsAccountCloseViewState, SavingsAccountCloseState>(
    {
        /**
         * Only display fields go into the state; agreementId stays in params because only the
         * close calls need it.
         */
        SavingsAccountCloseState(
            title = params.title,
            subtitle = params.subtitle,
            imageUrl = params.imageUrl,
            actionButtonTitle = params.actionButtonTitle,
            secondaryButtonTitle = params.secondaryButtonTitle,
            showSecondary = params.showSecondary,
        )
    },
    mapper,
) {

    /** The screen's button closes the account again after an error; its progress comes back on the close flow. */
    fun onActionButtonClick() = actionsHelper.close(params.agreementId, getToken("IDEMPOTENCY_KEY_FOR_CLOSING"))

    // Leaves the screen without starting a close.
    fun onSecondaryButtonClick() = router.back()

    @AssistedFactory
    interface SavingsAccountCloseViewModelFactory {
        fun create(params: SavingsAccountCloseParams): SavingsAccountCloseViewModel
    }

    data class ShowSnackbar(
        val title: String? = null,
        val description: String? = null,
    ) : SideEffect

    // The subscription is registered before the close call at the end of this block, so the
    // collector is in place before that first close starts.
    init {
        reporter.eventReporter.reportEvent("savings.account.close_account.open", null)
        actionsHelper.getCloseFlow(params.agreementId)
            .collectIn(viewModelScope) { event ->
                when (event.status) {
                    SavingsActionStatus.SUCCESS -> {
                        reporter.reportSavingsAccountCloseAccountResult(
                            error = null,
                            result = AppAnalyticsReporter.SavingsAccountCloseAccountResultResult.OK,
                        )
                        // The new screen list is the root screens followed by the account screen,
                        // and this close screen is not in it.
                        router.replaceScreens(
                            navigationHelper.rootScreens() + feature.accountScreen(),
                        )
                    }
                    SavingsActionStatus.ERROR -> {
                        // The token is released only when the event carries an error. An ERROR
                        // with a null error keeps the token, and its report then has a null
                        // message.
                        event.error?.let {
                            releaseTokenOnError("IDEMPOTENCY_KEY_FOR_CLOSING", it)
                        }
                        reporter.reportSavingsAccountCloseAccountResult(
                            error = event.error?.localizedMessage,
                            result = AppAnalyticsReporter.SavingsAccountCloseAccountResultResult.ERROR,
                        )
                    }
                    else -> Unit
                }
                // This runs for every status. The flag is true only for IN_PROGRESS, so SUCCESS,
                // ERROR and any other status all clear the progress.
                setState(
                    getState().copy(isActionButtonProgressLoading = event.status == SavingsActionStatus.IN_PROGRESS),
                )
            }
        // First close attempt, using the same key name as the retry button and
        // releaseTokenOnError.
        actionsHelper.close(params.agreementId, getToken("IDEMPOTENCY_KEY_FOR_CLOSING"))
    }
}
