package banks

import kotlinx.coroutines.flow.Flow

/** The bank the user picks to pay an order by SBP; each pick is the bank's name. */
interface SbpBankSelector {
    fun selectedBank(): Flow<String>
}
