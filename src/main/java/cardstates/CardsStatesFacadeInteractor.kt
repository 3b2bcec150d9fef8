package cardstates

import cardstatus.CardStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** The card feature as the SDK's screens see it. */
interface CardFeature

/** The card state of each account, as the products screen follows it. */
interface CardsStatesFacade {
    fun clearCardState(agreementId: String?)
    fun observeCardState(agreementId: String): Flow<CardStatus>
    suspend fun loadCardState(agreementId: String)
}

/** Keeps the agreements whose card was submitted for issue, so card states can be refreshed. */
class CardsStatesFacadeInteractor : CardsStatesFacade {

    private val submitted = MutableStateFlow<Set<String>>(emptySet())

    val submittedAgreements: StateFlow<Set<String>> = submitted

    fun onCardSubmitted(agreementId: String) = submitted.update { it + agreementId }

    /** An account whose card was submitted shows it issued; the others have none yet. */
    override fun observeCardState(agreementId: String): Flow<CardStatus> = submitted.map {
        if (agreementId in it) CardStatus.Existed(featured = false, issued = true) else CardStatus.Absent
    }

    /** The state follows the submissions, so there is nothing more to load or to clear. */
    override suspend fun loadCardState(agreementId: String) = Unit

    override fun clearCardState(agreementId: String?) = Unit
}
