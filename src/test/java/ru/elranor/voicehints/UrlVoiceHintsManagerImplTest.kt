package ru.elranor.voicehints

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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
    private val manager = UrlVoiceHintsManagerImpl(context) { name, params -> events += name to params }

    @Before
    fun setUp() {
        listOf("http://hints/pay.mp3", "http://hints/done.mp3").forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(1000, 10))
        }
        manager.setVoiceHints(mapOf("payment_checkout" to "http://hints/pay.mp3", "order_completed" to "http://hints/done.mp3"))
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun hintPlaysFromItsUrlAndReportsStartAndEnd() {
        var started = false
        var completed = false
        manager.playHint("payment_checkout", onStart = { started = true }, onComplete = { completed = true })
        idle(100)

        assertTrue(started)
        assertTrue(manager.player.isPlaying)
        assertEquals("voice_hint", events.single().first)
        assertEquals("payment_checkout", events.single().second["hint_id"])
        assertEquals("start", events.single().second["event"])

        idle(2000)
        assertTrue(completed)
        assertEquals("stop", events.last().second["event"])
    }

    @Test
    fun unknownHintAndRefusedFocusPlayNothing() {
        var failed = 0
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
    fun queuedHintStartsAfterThePlayingOneEnds() {
        val order = mutableListOf<String>()
        manager.playHint("payment_checkout", onComplete = { order += "pay done" })
        idle(100)
        manager.playHint("order_completed", startAfterPrevCompleted = true, onStart = { order += "done start" })
        assertEquals(emptyList<String>(), order)

        idle(1500)
        assertEquals(listOf("pay done", "done start"), order)
    }
}
