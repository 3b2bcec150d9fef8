/*
 * Each test opens card activation by its link and reads the server's card status to see whether
 * activation took. One input field takes the card number, shown in groups of four, and then the
 * CVV, after which the code the server sent is typed. The helpers look up the shown screen on
 * every call, so they keep working as the screen changes. The last test edits the typed number
 * directly to check how a deleted separator is handled.
 */
package com.yandex.bank.feature.card

import android.widget.EditText
import com.yandex.bank.feature.card.internal.presentation.cardactivation.CardActivationFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** Card activation as a link opens it: the card's number, then its CVV, then the second factor's code. */
@RunWith(RobolectricTestRunner::class)
class CardActivationFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun onActivation() = host.screen() is CardActivationFragment

    private fun status() = host.text(R.id.statusText)

    /**
     * The same field holds the number and then the CVV, so this reads whichever step is shown.
     */
    private fun input() = host.screen()!!.requireView().findViewById<EditText>(R.id.loadableInputEditText).text.toString()

    private fun submit() {
        host.view(R.id.buttonContinue).performClick()
        host.idle()
    }

    /** Opens the activation of the account's card and types the card's [number] and [cvv]. */
    private fun claim(number: String, cvv: String) {
        host.open("bank://screen.open/card_activation?agreement_id=agreement-${host.uid}")
        // Waiting for the number prompt also waits out the screen's loading.
        host.idleUntil { onActivation() && status() == "Введите номер карты, которую вы получили" }

        host.type(number)
        // Groups of four joined by spaces: "12345678" is expected as "1234 5678"; a length not
        // divisible by four leaves a shorter last group.
        assertEquals(number.chunked(4).joinToString(" "), input())
        submit()
        assertEquals("Введите три цифры с обратной стороны карты", status())

        host.type(cvv)
        assertEquals(cvv, input())
        submit()
        // The code is typed with no submit after it.
        host.type(host.sentCode())
    }

    @Test
    fun cardClaimedByItsNumberAndCodeBecomesActive() {
        host.server.addCardToActivate(host.uid, "card-1")
        // The !! fails the test when the server has no such card for this uid.
        val (number, cvv) = host.server.cardRequisites(host.uid, "card-1")!!

        claim(number, cvv)
        host.idleUntil { onActivation() && host.view(R.id.successGroup).isShown }
        assertEquals("ACTIVE", host.server.cardStatus(host.uid, "card-1"))
        assertEquals(true, host.view(R.id.setPinButton).isShown)
    }

    @Test
    fun wrongCodeIsRefusedWithTheServersReason() {
        host.server.addCardToActivate(host.uid, "card-1")
        val (number, cvv) = host.server.cardRequisites(host.uid, "card-1")!!
        // Each digit is shifted by one modulo 10, so every digit differs: "129" becomes "230".
        val wrongCvv = cvv.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

        claim(number, wrongCvv)
        host.idleUntil { onActivation() && status() == "Неверный код карты" }
        assertEquals("NOT_ACTIVATED", host.server.cardStatus(host.uid, "card-1"))
    }

    /** A separator deleted inside the typed number takes the digit before it, not the number's last one. */
    @Test
    fun deletingASeparatorInsideTheNumberDeletesTheDigitBeforeIt() {
        host.server.addCardToActivate(host.uid, "card-1")
        host.open("bank://screen.open/card_activation?agreement_id=agreement-${host.uid}")
        host.idleUntil { onActivation() && status() == "Введите номер карты, которую вы получили" }
        host.type("12345678")

        // After "12345678" the field shows "1234 5678", and index 4 is the space, so delete(4, 5)
        // removes only the separator.
        host.screen()!!.requireView().findViewById<EditText>(R.id.loadableInputEditText).text.delete(4, 5)
        host.idle()
        // Both the space and the 4 before it are gone, and the rest is regrouped in fours.
        assertEquals("1235 678", input())
    }
}
