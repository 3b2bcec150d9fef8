package core

import ru.elranor.android.sdk.navigator.models.data.MasterPass

/** The cards of the user's MasterPass wallet as the wallet screen sees them. */
interface WalletRepository {

    suspend fun getCards(): List<MasterPass.Card>

    /** Removes the card named [name] from the wallet. */
    suspend fun removeCard(name: String)
}
