package bankstate

import bank.BankException
import bank.BankResult
import com.yandex.plus.home.bankstate.Attempt
import com.yandex.plus.home.banksdk.BankProviderInternal
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.sender.BaseStateSender
import kotlinx.coroutines.CoroutineDispatcher
import webstate.MessageBuffer

/** Sends the bank's plus shortcut state to the home page, and answers the page's bank state requests. */
internal class BankStateSender(
    private val bankProvider: BankProviderInternal,
    messageBuffer: MessageBuffer,
    messageListener: (InMessage) -> Unit,
    mainDispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher,
) : BaseStateSender<BankResult>(
    bankProvider.bankResponseFlow, messageBuffer, messageListener, mainDispatcher, ioDispatcher
) {

    /** Takes the page's new request params and reloads the state with them. */
    val bankParams: BankProviderInternal
        get() = bankProvider

    fun onStateRequested(outMessage: OutMessage.BankStateRequest) = handleStateRequest(outMessage)

    fun onStateReceived(outMessage: OutMessage.BankStateReceived) = handleStateReceived(outMessage)

    // Before the first load has finished, the page gets a failure that says so.
    override fun obtainPayload(): BankResult =
        BankResult.Failure(listOf(BankException(IllegalStateException("bank state is not loaded yet"))))

    override fun buildStateMessage(payload: BankResult, trackId: String): InMessage =
        buildMessage(payload, trackId, "BANK_STATE")

    override fun buildResponse(payload: BankResult, trackId: String): InMessage =
        buildMessage(payload, trackId, "BANK_STATE_RESPONSE")

    override fun getLogTag(): String = "BankStateSender"

    private fun buildMessage(payload: BankResult, trackId: String, type: String): InMessage = when (payload) {
        is BankResult.Success -> InMessage.BankStateMessage.Success().also {
            it.trackId = trackId
            it.type = type
            it.traceId = payload.traceId
            it.state = payload.state
        }
        is BankResult.Failure -> InMessage.BankStateMessage.Failure(
            trackId, type, payload.errors.map { Attempt(it.cause ?: it, null) }
        )
    }
}
