package bankdelegate

import kotlinx.coroutines.flow.Flow
import navigation.Screen
import ru.elranor.android.sdk.navigator.api.YandexBankMoneyInternal
import ru.elranor.android.sdk.navigator.api.YandexBankState

/** The station SDK's bridge to the bank SDK that the host app plugs in. */
interface TankerYandexBankDelegate {

    /** The account's balance, asked from the bank's server; null when that fails. */
    suspend fun updateBalance(): YandexBankMoneyInternal?

    /** The bank's screen for issuing a card. */
    fun createCardFlow(): Screen

    fun observeStateChanges(): Flow<YandexBankState>
}
