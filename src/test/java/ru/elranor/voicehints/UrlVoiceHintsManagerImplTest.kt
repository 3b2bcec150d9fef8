/*
 * Tests a hint manager that maps hint names to URLs, plays them through the media player once
 * audio focus is granted, and reports start and stop through its callback. Before each test the
 * shadow media player is given a 1000 ms length for each hint URL, so a hint ends only when the
 * main looper's clock is advanced. Each test calls playHint or play, moves the clock, then checks
 * the callbacks, the player's isPlaying and the recorded events. The last test opens the checkout
 * on a station that names a hint and waits for the checkout's manager to play it.
 */
package ru.elranor.voicehints

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import dependencies.AppDependencies
import di.AppComponentImpl
import ru.elranor.android.sdk.navigator.waitFor
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.startSdkOnTwoFuelStation
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UrlVoiceHintsManagerImplTest {

    private val context = RuntimeEnvironment.getApplication() as Context
    private val events = mutableListOf<Pair<String, Map<String, Any>>>()
    /**
     * The listener records each event name with its parameters, in order, so tests can check what
     * was reported and when.
     */
    private val manager = UrlVoiceHintsManagerImpl(context) { name, params -> events += name to params }

    @Before
    fun setUp() {
        listOf("http://hints/pay.mp3", "http://hints/done.mp3").forEach {
            // Each URL gets a 1000 ms length and a 10 ms preparation delay in the shadow player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(1000, 10))
        }
        // Only these two names have URLs, so any other name has nothing to play.
        manager.setVoiceHints(mapOf("payment_checkout" to "http://hints/pay.mp3", "order_completed" to "http://hints/done.mp3"))
    }

    /**
     * Advances the main looper's clock by ms and runs what comes due, which fires the shadow
     * player's preparation and completion.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun hintPlaysFromItsUrlAndReportsStartAndEnd() {
        var started = false
        var completed = false
        manager.playHint("payment_checkout", onStart = { started = true }, onComplete = { completed = true })
        // 100 ms passes the 10 ms preparation but not the 1000 ms length, so the hint has started
        // and not yet ended.
        idle(100)

        assertTrue(started)
        assertTrue(manager.player.isPlaying)
        assertEquals("voice_hint", events.single().first)
        assertEquals("payment_checkout", events.single().second["hint_id"])
        assertEquals("start", events.single().second["event"])

        // 100 + 2000 ms passes the 1000 ms length, so completion and the stop event have run.
        idle(2000)
        assertTrue(completed)
        assertEquals("stop", events.last().second["event"])
    }

    @Test
    fun unknownHintAndRefusedFocusPlayNothing() {
        var failed = 0
        // This call fails for want of a URL; the focus refusal is set after it, so the refusal
        // applies to the second call.
        manager.play("no_such_hint", onFail = { failed++ })
        shadowOf(context.getSystemService(AudioManager::class.java)!!)
            .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        manager.play("order_completed", onFail = { failed++ })
        idle(100)

        assertEquals(2, failed)
        assertFalse(manager.player.isPlaying)
        assertTrue(events.isEmpty())
    }

    @Test
    fun aHintRefusedFocusPlaysWhenAskedAgain() {
        val audio = shadowOf(context.getSystemService(AudioManager::class.java)!!)
        // The refused response covers only the next request, so the second call gets focus and
        // plays.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        manager.play("order_completed")
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        var started = false
        manager.play("order_completed", onStart = { started = true })
        idle(100)

        assertTrue(started)
        assertTrue(manager.player.isPlaying)
    }

    @Test
    fun queuedHintStartsAfterThePlayingOneEnds() {
        val order = mutableListOf<String>()
        manager.playHint("payment_checkout", onComplete = { order += "pay done" })
        idle(100)
        // startAfterPrevCompleted holds this hint until the playing one ends, so nothing has run
        // at the check below.
        manager.playHint("order_completed", startAfterPrevCompleted = true, onStart = { order += "done start" })
        assertEquals(emptyList<String>(), order)

        // At 1600 ms the first hint's 1000 ms have passed, so its onComplete runs first and the
        // queued hint starts after it.
        idle(1500)
        assertEquals(listOf("pay done", "done start"), order)
    }

    /** The checkout plays the hint that its station names for it, once its answer arrives. */
    @Test
    fun theCheckoutPlaysItsStationsHint() {
        // The app's start applies its own (signed-out) account and environment first.
        waitFor { (AppDependencies.appComponent() as AppComponentImpl).appInitializer.initializationState.value != null }
        val server = startSdkOnTwoFuelStation(6L)
        try {
            // The station names payment_checkout with a URL that setUp gave a length to, so the
            // checkout's manager can play it.
            server.putStation(JsonParser.parseString(
                """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                    "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}],
                    "voiceHints": {"notifications": {"payment_checkout": "http://hints/pay.mp3"}}}"""
            ).asJsonObject)
            val order = OrderBuilder("order-6").apply {
                stationInfo = runBlocking { TankerSdk.component.stationService.loadStation("st2") }
                column = 1
                offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, fuel = Fuel(id = "a95"))
            }
            val intent = PaymentActivity.intentHelper.createIntent(context, PaymentScreenParams.OrderPay(order),
                TankerSdkAccount("token-6", "user", null, 6L), server.url)
            val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
            val checkout = { activity.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().singleOrNull() }

            // runCatching turns an exception from a checkout or view model that is not ready yet
            // into null, so the loop keeps waiting.
            val playing = { runCatching { checkout()?.viewModel?.voiceHintsManager?.player?.isPlaying }.getOrNull() == true }
            val deadline = System.currentTimeMillis() + 10_000
            // Each turn advances the looper 100 ms and sleeps 10 ms of real time, so the server's
            // answers can arrive before the 10 s deadline.
            while (!playing() && System.currentTimeMillis() < deadline) {
                idle(100)
                Thread.sleep(10)
            }
            assertTrue(playing())
        } finally {
            server.close()
        }
    }
}
