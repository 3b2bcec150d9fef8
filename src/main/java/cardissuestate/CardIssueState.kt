package cardissuestate

import com.yandex.bank.core.mvp.StateMapper

/** The card-issue screen's state: issuing runs from creation, an error ends it. */
data class CardIssueState(
    val isLoading: Boolean = true,
    val error: CardIssueError? = null,
    val isSubmitted: Boolean = false,
    val agreementId: String? = null
)

sealed interface CardIssueError {
    /** The issue took longer than the screen waits: it goes on on the server. */
    object Timeout : CardIssueError

    /** The server refused to issue the card. */
    object Failed : CardIssueError

    data class Unexpected(val throwable: Throwable) : CardIssueError
}

enum class CardIssueViewState { Failure, Rejected, Issuing, Issued, Processing }

object CardStateInteractorImpl : StateMapper<CardIssueState, CardIssueViewState> {
    override fun mapToViewState(state: CardIssueState) = when {
        state.isLoading -> CardIssueViewState.Issuing
        state.error == CardIssueError.Timeout -> CardIssueViewState.Processing
        state.error == CardIssueError.Failed -> CardIssueViewState.Rejected
        state.error != null -> CardIssueViewState.Failure
        else -> CardIssueViewState.Issued
    }
}
