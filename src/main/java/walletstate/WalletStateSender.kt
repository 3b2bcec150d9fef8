/*
 * Feeds the host's wallet flow to the home page through BaseStateSender. This class only supplies
 * the payload used before the wallet answers, the two wallet message types and a log tag. The
 * page's request and received messages go straight to the base class's handlers.
 */
package walletstate

import com.yandex.plus.home.api.banksdk.wallet.WalletInfo
import com.yandex.plus.home.api.banksdk.wallet.WalletState
import com.yandex.plus.home.banksdk.WalletProviderInternal
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.sender.BaseStateSender
import kotlinx.coroutines.CoroutineDispatcher
import webstate.MessageBuffer

/** Sends the host's wallet state to the home page, and answers the page's wallet state requests. */
internal class WalletStateSender(
    walletProvider: WalletProviderInternal,
    messageBuffer: MessageBuffer,
    messageListener: (InMessage) -> Unit,
    mainDispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
) : BaseStateSender<WalletInfo>(
    walletProvider.getWalletFlow(), messageBuffer, messageListener, mainDispatcher, ioDispatcher
) {

    fun onStateRequested(outMessage: OutMessage.WalletStateRequest) = handleStateRequest(outMessage)

    fun onStateReceived(outMessage: OutMessage.WalletStateReceived) = handleStateReceived(outMessage)

    // Before the wallet has answered, the page is told that it is unavailable.
    override fun obtainPayload(): WalletInfo = WalletInfo(WalletState.UNAVAILABLE, null)

    /**
     * Both builders carry the same payload and track id and differ only in message type; the base
     * class chooses which one is used.
     */
    override fun buildStateMessage(payload: WalletInfo, trackId: String): InMessage =
        InMessage.WalletStateMessage(trackId, payload)

    override fun buildResponse(payload: WalletInfo, trackId: String): InMessage =
        InMessage.WalletStateResponse(trackId, payload)

    override fun getLogTag(): String = "WalletStateSender"
}
