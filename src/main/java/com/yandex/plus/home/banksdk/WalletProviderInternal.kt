/*
 * Wraps another WalletSource and forwards every call to it. It logs each updateWallet request and
 * each WalletInfo the wallet flow emits.
 */
package com.yandex.plus.home.banksdk

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.api.banksdk.wallet.WalletInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import wallet.WalletSource

internal class WalletProviderInternal(
    val walletSource: WalletSource,
) : WalletSource {

    /**
     * The flow is built once and the same instance goes to every caller. Its logging step runs
     * separately for each collector.
     */
    private val walletFlow: Flow<WalletInfo> = walletSource.getWalletFlow().onEach {
        PlusSdkLogger.debug(PlusLogTag.BANK, "New WalletInfo received")
    }

    override suspend fun updateWallet() {
        PlusSdkLogger.debug(PlusLogTag.BANK, "WalletProvider updateWallet called")
        walletSource.updateWallet()
    }

    override fun getWalletFlow(): Flow<WalletInfo> = walletFlow

    override fun isEnabled(): Boolean = walletSource.isEnabled()
}
