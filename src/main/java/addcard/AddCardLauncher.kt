package addcard

import kotlinx.coroutines.flow.Flow

/** Adds a card to the user's payment methods; [results] tells how each adding ended. */
fun interface AddCardLauncher {
    fun results(): Flow<AddCardResult>
}

sealed interface AddCardResult {
    data class Added(val cardId: String) : AddCardResult
    object Closed : AddCardResult
    object Skipped : AddCardResult
}
