/*
 * Drives the card PIN screen through a test host that opens deep links, types digits and idles the
 * main looper until a condition holds, while the host's server keeps the card and its PIN. Each
 * test adds a card for the host's user, opens the card_pin link, and types a PIN and its repeat.
 * It then checks the hint text and the PIN the server stored. The 600 ms waits move the looper's
 * clock forward, so delayed steps after a result run before the next assertion.
 */
package com.yandex.bank.feature.card

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.yandex.bank.feature.card.internal.presentation.cardpin.CardPinCodeFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CardPinCodeFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Reads the description inside the second dots view. The !! throws when no screen is shown, so
     * call it only while the PIN screen is open.
     */
    private fun hint() = host.screen()!!.requireView().findViewById<View>(R.id.dotsSecond)
        .findViewById<TextView>(R.id.textPinDescription).text.toString()

    /**
     * idleFor moves Robolectric's paused main-looper clock forward by ms and runs every task due
     * by then, without real sleeping.
     */
    private fun waitMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun pinEnteredTwiceIsSetOnTheCardAndClosesTheScreen() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/card_pin?card_id=card-1")
        assertTrue(host.screen() is CardPinCodeFragment)

        host.type("1357")
        host.type("1357")
        // The stored PIN is checked only once the success hint shows, so the assertion does not
        // race the save.
        host.idleUntil { hint() == "ПИН-код установлен" }
        assertEquals("1357", host.server.pin(host.uid, "card-1"))

        // After 600 ms of looper time the screen has closed itself, so host.screen() answers null.
        waitMs(600)
        assertNull(host.screen())
    }

    /** A PIN that is set is changed past the second factor's code. */
    @Test
    fun changingASetPinAsksForTheSecondFactorsCode() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/card_pin?card_id=card-1")
        host.type("1357")
        host.type("1357")
        host.idleUntil { host.server.pin(host.uid, "card-1") == "1357" }
        // Lets the first screen close before the same link opens again, so the second visit finds
        // a card that already has PIN 1357.
        waitMs(600)

        host.open("bank://screen.open/card_pin?card_id=card-1")
        host.type("2468")
        host.type("2468")
        // sentCode gives the second factor's code the server sent. The PIN still being 1357 here
        // shows that the new PIN waits on that code.
        val code = host.sentCode()
        assertEquals("1357", host.server.pin(host.uid, "card-1"))

        host.type(code)
        host.idleUntil { host.server.pin(host.uid, "card-1") == "2468" }
    }

    @Test
    fun differentRepeatIsNotSentAndEntryStartsOver() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/card_pin?card_id=card-1")

        host.type("1357")
        host.type("2468")
        // The mismatch hint is read right after the second entry, with no idling in between.
        assertEquals("ПИН-коды не совпадают, попробуйте ещё раз", hint())
        // Lets the entry start over before the new pair is typed.
        waitMs(600)

        host.type("2468")
        host.type("2468")
        host.idleUntil { hint() == "ПИН-код установлен" }
        assertEquals("2468", host.server.pin(host.uid, "card-1"))
    }
}
