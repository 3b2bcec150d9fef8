/*
 * Checks the senders StateSenderFactory builds for pushing wallet and bank state to a page.
 * Dispatchers.Main runs on Robolectric's main looper, so the tests move time with idleFor or idle
 * and then look at what the send callback collected. Wallet pushes pass through a MessageBuffer,
 * and nothing leaves it until onReadyForMessaging is called.
 */
package com.yandex.plus.home.webview.sender

import android.os.Looper
import bank.BankEvent
import bank.BankProvider
import bank.BankResult
import com.google.gson.Gson
import com.yandex.plus.home.api.banksdk.wallet.WalletInfo
import com.yandex.plus.home.api.banksdk.wallet.WalletState
import com.yandex.plus.home.banksdk.BankProviderInternal
import com.yandex.plus.home.banksdk.WalletProviderInternal
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import statesender.StateSenderFactory
import wallet.WalletSource
import webstate.MessageBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StateSenderTest {

    @Test
    fun walletStateRepeatsUntilThePageAcknowledgesItAndRequestsGetAnAnswer() {
        val wallet = WalletInfo(WalletState.NORMAL, null)
        val source = object : WalletSource {
            override suspend fun updateWallet() = Unit
            override fun getWalletFlow() = flowOf(wallet)
            override fun isEnabled() = true
        }
        val sent = mutableListOf<InMessage>()
        val buffer = MessageBuffer()
        // Only the wallet provider is given here, and the !! expects a sender back.
        val sender = StateSenderFactory(Dispatchers.Main, Dispatchers.Main, WalletProviderInternal(source), null)
            .createWalletStateSender(buffer) { sent += it }!!
        val looper = shadowOf(Looper.getMainLooper())

        // A second of looper time passes while the buffer is not yet ready.
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue("nothing goes out before the page is ready", sent.isEmpty())

        buffer.onReadyForMessaging()
        looper.idleFor(Duration.ofSeconds(1))
        val pushes = sent.filterIsInstance<InMessage.WalletStateMessage>()
        // Within one second of readiness the same state went out at least twice under one track
        // id, so the sender repeats its push.
        assertTrue(pushes.size >= 2)
        assertEquals(setOf(wallet), pushes.map { it.walletInfo }.toSet())
        assertEquals(1, pushes.map { it.trackId }.distinct().size)

        // Acknowledging with that track id stops the repeats: five more seconds add no message.
        sender.onStateReceived(OutMessage.WalletStateReceived(pushes[0].trackId))
        val afterAck = sent.size
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(afterAck, sent.size)

        sender.onStateRequested(OutMessage.WalletStateRequest("request-1"))
        // A request is answered without idling the looper, carrying the request's own track id and
        // the current wallet.
        assertEquals(InMessage.WalletStateResponse("request-1", wallet), sent.last())
    }

    @Test
    fun bankStateIsLoadedWithTheParamsThePageSent() {
        // Answers with the params that the load asked with.
        val provider = object : BankProvider {
            override val events = emptyFlow<BankEvent>()
            override suspend fun getPlusShortcutData(params: String) = BankResult.Success("trace", params)
        }
        val sent = mutableListOf<InMessage>()
        // No wallet provider here; the bank provider wraps the echoing stub together with a Gson.
        val sender = StateSenderFactory(Dispatchers.Main, Dispatchers.Main, null, BankProviderInternal(provider, null, Gson()))
            .createBankStateSender(MessageBuffer()) { sent += it }!!

        sender.bankParams.updateBankData("""{"lat":55.75}""")
        // Running the queued work lets the load with the new params finish before the request
        // arrives.
        shadowOf(Looper.getMainLooper()).idle()
        sender.onStateRequested(OutMessage.BankStateRequest("request-1"))

        // The state equals the params string, so the load used what the page sent; this buffer was
        // never marked ready, yet the answer still reached sent.
        assertEquals("""{"lat":55.75}""", (sent.last() as InMessage.BankStateMessage.Success).state)
    }
}
