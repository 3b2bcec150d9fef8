/*
 * Drives issuing a card. On creation and on each retry it gets an application id, submits the card
 * under a resolved agreement id, then waits up to 20 seconds for the issue result. The isSubmitted
 * and agreementId values kept in state, plus the cached application id, let a later retry skip
 * steps that already succeeded. A failure becomes a Timeout or Unexpected error in state and is
 * reported to analytics. Button clicks either retry or exit, depending on the view state.
 */
package com.yandex.bank.feature.card.internal.presentation.cardissue

import androidx.lifecycle.viewModelScope
import cardissuestate.CardIssueError
import cardissuestate.CardIssueState
import cardissuestate.CardIssueViewState
import cardissuestate.CardStateInteractorImpl
import cardstates.CardFeature
import cardstates.CardsStatesFacadeInteractor
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.card.api.CardAgreementProvider
import com.yandex.bank.feature.card.api.CardApplicationsRepository
import com.yandex.bank.feature.card.api.SuccessIssueAction
import com.yandex.bank.feature.card.internal.interactors.CardIssueInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import logging.Logger
import navigation.Router

internal class CardIssueViewModel(
    private val interactor: CardIssueInteractor,
    private val cardsStatesFacadeInteractor: CardsStatesFacadeInteractor,
    private val cardFeature: CardFeature,
    private val reporter: AppAnalyticsReporter,
    val router: Router,
    private val cardAgreementProvider: CardAgreementProvider,
    private val screenArguments: CardIssueScreenArguments
) : BaseViewModel<CardIssueViewState, CardIssueState>(
    { CardIssueState() },
    CardStateInteractorImpl
) {

    // Cached id of an application created here, so a retry does not call createApplication again.
    private var applicationId: String? = null
    // Kept so a new retry can cancel a still running one.
    private var retryJob: Job? = null

    init {
        retry()
    }

    // Uses the id from the screen arguments first, then the cached id, and only then creates an
    // application, caching its id on success.
    private suspend fun getApplicationId(): Result<String> =
        screenArguments.applicationId?.let { Result.success(it) }
            ?: applicationId?.let { Result.success(it) }
            ?: interactor.createApplication(this).onSuccess {
                applicationId = it.applicationId
            }.map { it.applicationId }

    // isSubmitted is set right after cardSubmit succeeds, so if polling later fails or times out,
    // retry only polls again instead of submitting twice.
    private suspend fun submitCard(applicationId: String) = getAgreementId().mapCatching { agreementId ->
        interactor.cardSubmit(applicationId, this, agreementId)
            .getOrThrow()
        setState(state.copy(isSubmitted = true))
        cardsStatesFacadeInteractor.onCardSubmitted(agreementId)
        pollApplication(applicationId).getOrThrow()
    }

    // Uses the agreement id already in state, or a default if there is none, and stores the result
    // in state for later calls.
    suspend fun getAgreementId() = cardAgreementProvider.getExistedOrDefault(
        state.agreementId
    ).onSuccess { agreementId -> setState(state.copy(agreementId = agreementId)) }

    fun retry() {
        reporter.eventReporter.reportEvent("card.create.initiated", null)
        retryJob?.cancel()
        retryJob = viewModelScope.launch {
            setState(state.copy(isLoading = true))
            getApplicationId().mapCatching { applicationId ->
                if (state.isSubmitted) {
                    pollApplication(applicationId).getOrThrow()
                } else {
                    submitCard(applicationId).getOrThrow()
                }
            }.onSuccess {
                reporter.reportCardCreateResult(AppAnalyticsReporter.CardCreateResultResult.OK, null)
            }.onFailure { failure ->
                val error = when (failure) {
                    is TimeoutCancellationException -> CardIssueError.Timeout
                    else -> {
                        Logger.error("Exception during retry() in CardIssueViewModel", failure)
                        CardIssueError.Unexpected(failure)
                    }
                }
                // Loading is turned off here only on failure; on success pollApplication has
                // already set isLoading to false.
                setState(state.copy(isLoading = false, error = error))
                reporter.reportCardCreateResult(
                    AppAnalyticsReporter.CardCreateResultResult.ERROR,
                    failure.toString()
                )
            }
        }
    }

    suspend fun pollApplication(applicationId: String) = runCatching {
        // Inside this block, state still means the ViewModel property, because the local val is
        // not yet in scope. After the block, state names the computed copy.
        val state = withTimeout(TIMEOUT) {
            when (interactor.applicationsRepository.issueCard(applicationId)) {
                CardApplicationsRepository.CardIssueResult.FAIL -> state.copy(isLoading = false, error = CardIssueError.Failed)
                CardApplicationsRepository.CardIssueResult.SUCCESS -> state.copy(isLoading = false, error = null)
            }
        }

        setState(state)
    }

    /** Failures retry, an issued card does what the screen was opened for, a pending issue leaves. */
    fun onButtonClick(state: CardIssueViewState) {
        when (state) {
            CardIssueViewState.Failure, CardIssueViewState.Rejected -> retry()
            CardIssueViewState.Issued -> when (screenArguments.issueAction) {
                SuccessIssueAction.CLOSE -> router.exit()
            }
            CardIssueViewState.Processing -> router.exit()
            // Nothing to do while issuing is in progress.
            CardIssueViewState.Issuing -> Unit
        }
    }

    interface Factory {

        fun create(screenArguments: CardIssueScreenArguments): CardIssueViewModel
    }

    private companion object {

        /**
         * Milliseconds, so each issueCard wait is bounded to 20 seconds.
         */
        private const val TIMEOUT = 20_000L
    }
}
