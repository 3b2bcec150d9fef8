/*
 * Builds a home page's wallet and bank state senders from providers given once. A sender exists
 * only where its provider is non-null, and each one shares the same main and IO dispatchers.
 */
package statesender

import bankstate.BankStateSender
import com.yandex.plus.home.banksdk.BankProviderInternal
import com.yandex.plus.home.banksdk.WalletProviderInternal
import com.yandex.plus.home.webview.bridge.InMessage
import kotlinx.coroutines.CoroutineDispatcher
import walletstate.WalletStateSender
import webstate.MessageBuffer

/** Builds a home page's wallet and bank state senders; null where the host gave no such provider. */
internal class StateSenderFactory(
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val walletProvider: WalletProviderInternal?,
    private val bankProvider: BankProviderInternal?,
) {

    /**
     * Each call makes a new sender tied to the given buffer and listener.
     */
    fun createWalletStateSender(messageBuffer: MessageBuffer, messageListener: (InMessage) -> Unit): WalletStateSender? =
        walletProvider?.let { WalletStateSender(it, messageBuffer, messageListener, mainDispatcher, ioDispatcher) }

    /**
     * Works like the wallet one, but is null without a bank provider.
     */
    fun createBankStateSender(messageBuffer: MessageBuffer, messageListener: (InMessage) -> Unit): BankStateSender? =
        bankProvider?.let { BankStateSender(it, messageBuffer, messageListener, mainDispatcher, ioDispatcher) }
}
