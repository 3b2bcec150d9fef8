package bank

import kotlinx.coroutines.flow.Flow

/** The host's bank data: its events, and the plus shortcut state loaded on request for the given params (JSON). */
interface BankProvider {

    val events: Flow<BankEvent>

    suspend fun getPlusShortcutData(params: String): BankResult
}

/** An event of the bank provider; [Update] asks for the shortcut state to be loaded again. */
sealed class BankEvent {
    object Update : BankEvent()
}

/** A loaded shortcut state, or the errors of the tries that failed. */
sealed class BankResult {
    data class Success(val traceId: String, val state: String) : BankResult()

    data class Failure(val errors: List<BankException>) : BankResult()
}

class BankException(cause: Throwable) : Exception(cause)
