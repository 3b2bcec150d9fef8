package cardstates

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The card feature as the SDK's screens see it. */
interface CardFeature

/** Keeps the agreements whose card was submitted for issue, so card states can be refreshed. */
class CardsStatesFacadeInteractor {

    private val submitted = MutableStateFlow<Set<String>>(emptySet())

    val submittedAgreements: StateFlow<Set<String>> = submitted

    fun onCardSubmitted(agreementId: String) = submitted.update { it + agreementId }
}
