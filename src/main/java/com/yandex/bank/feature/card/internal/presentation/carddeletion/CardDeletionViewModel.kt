/*
 * Sets the screen's card to deleted on confirm or retry, and builds the screen's state from the
 * params and the progress overlay's state, preferring the header image's light URL and falling
 * back to the dark one only when light is null. Each attempt shows progress, then closes the
 * screen, opens the second-factor check, or shows an error titled by the server when it sends a
 * title. The check's answer is acted on only while a track is pending.
 */
package com.yandex.bank.feature.card.internal.presentation.carddeletion

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.api.entities.BankCardStatusEntity
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import com.yandex.bank.widgets.common.OperationProgressOverlayDialog
import com.yandex.bank.widgets.common.OperationProgressView
import kotlinx.coroutines.launch
import logging.Logger
import ru.yandex.mobile.gasstations.R
import viewstate.CardDeletionViewState

/**
 * Deletes the screen's card when the user confirms. A deletion the server holds back for a second
 * factor is sent again with the verification token that the check returns.
 */
internal class CardDeletionViewModel(
    private val cardRepository: CardRepository,
    private val params: CardDeletionScreenParams,
    private val onClose: () -> Unit,
    private val openSecondFactor: (trackId: String) -> Unit
) : BaseViewModel<CardDeletionViewState, OperationProgressView.State>(
    { OperationProgressView.State.Hidden },
    { state ->
        CardDeletionViewState(
            title = Text.Formatted(
                R.string.bank_sdk_card_deletion_title,
                listOf(Text.Formatted.Arg.StringArg(params.lastPanDigits))
            ),
            image = (params.headerImage?.lightUrl ?: params.headerImage?.darkUrl)?.let(CardDeletionImageMapper),
            progressState = OperationProgressOverlayDialog.State(state)
        )
    }
) {

    fun interface Factory {
        fun create(params: CardDeletionScreenParams): CardDeletionViewModel
    }

    /** The track of the second factor that the server asked for, while its check is pending. */
    private var pendingTrackId: String? = null

    fun onDeleteClicked() = delete(verificationToken = null)

    // Retry starts over without a verification token, exactly like the first tap.
    fun retryAfterError() = delete(verificationToken = null)

    fun onCloseRequested() = onClose()

    fun onSecondFactorResult(result: CardSecondFactorHelper.SecondFactorResult) {
        // An answer with no pending track, such as a second answer for one check, is ignored.
        pendingTrackId ?: return
        // Cleared before resending, so a repeated answer for this track cannot send the deletion
        // twice.
        pendingTrackId = null
        when (result) {
            is CardSecondFactorHelper.SecondFactorResult.VerificationToken -> delete(result.verificationToken)
            // Cancelling only hides the overlay; the card is left as it was.
            CardSecondFactorHelper.SecondFactorResult.Cancel -> setState(OperationProgressView.State.Hidden)
        }
    }

    // A null token is sent as an empty string; the idempotency token is keyed by the card id
    // alone, so every attempt for this card asks for the same key.
    private fun delete(verificationToken: String?) {
        setState(OperationProgressView.State.Progress)
        viewModelScope.launch {
            cardRepository.setBankCardStatus(
                cardId = params.cardId,
                status = BankCardStatusEntity.DELETED,
                idempotencyToken = getToken(params.cardId),
                verificationToken = verificationToken.orEmpty()
            ).onSuccess { outcome ->
                when (outcome) {
                    is Outcome.Success -> onClose()
                    // The check's screen answers under Request.DELETION, see onSecondFactorResult.
                    is Outcome.TwoFactorRequired -> {
                        // Stored before the check opens so that its answer passes the guard in
                        // onSecondFactorResult.
                        pendingTrackId = outcome.trackId
                        openSecondFactor(outcome.trackId)
                    }
                    is Outcome.Failure -> setState(
                        OperationProgressView.State.Error(
                            outcome.error?.title?.let { Text.Constant(it) }
                                ?: Text.Resource(R.string.bank_sdk_card_deletion_error)
                        )
                    )
                }
            }.onFailure {
                Logger.error("Card was not deleted", it)
                // Only a thrown failure releases the card's idempotency token; an Outcome.Failure
                // keeps it.
                releaseTokenOnError(params.cardId, it)
                setState(OperationProgressView.State.Error(Text.Resource(R.string.bank_sdk_card_deletion_error)))
            }
        }
    }
}
