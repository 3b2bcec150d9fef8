package wallet

import com.yandex.plus.home.api.banksdk.wallet.WalletInfo
import kotlinx.coroutines.flow.Flow

/** Where the home page's wallet state comes from; the host hands one in when it has a wallet. */
interface WalletSource {

    suspend fun updateWallet()

    fun getWalletFlow(): Flow<WalletInfo>

    fun isEnabled(): Boolean
}
