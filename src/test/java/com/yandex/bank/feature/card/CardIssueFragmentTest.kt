/*
 * Opens card issue by its link and waits on the screen's message. On success the server holds one
 * card, and the bottom button closes the screen. An agreement that already has a card gets the
 * failure message and a retry label. A signed-out host makes the request fail, and the same button
 * retries once the host is signed in again.
 */
package com.yandex.bank.feature.card

import android.widget.TextView
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.widgets.common.BankButtonView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class CardIssueFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Both helpers read from the current screen and fail through !! when no screen is shown.
     */
    private fun message() = host.screen()!!.requireView().findViewById<TextView>(R.id.textMessage).text.toString()

    private fun button() = host.screen()!!.requireView().findViewById<BankButtonView>(R.id.buttonBottom)

    @Test
    fun cardIssueLinkIssuesACardAndGreatClosesTheSdk() {
        host.open("bank://screen.open/card_issue")
        assertTrue(host.screen() is CardIssueFragment)

        host.idleUntil { message() == "Карта выпущена" }
        // Exactly one card exists after the issue.
        assertEquals(1, host.server.cards(host.uid).size)

        button().performClick()
        host.idle()
        assertNull(host.screen())
    }

    @Test
    fun agreementWithACardIsRefused() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/card_issue")

        host.idleUntil { message() == "Не удалось выпустить карту" }
        assertEquals("Попробовать ещё раз", button().text.toString())
        // Only the card added beforehand remains, so nothing new was issued.
        assertEquals(listOf("card-1"), host.server.cards(host.uid))
    }

    @Test
    fun failedRequestIsTriedAgainByTheButton() {
        // Signing out before the link opens makes the first request fail.
        host.signOut()
        host.open("bank://screen.open/card_issue")
        host.idleUntil { message() == "Не удалось выпустить карту" }

        // Signing in before the tap makes the retry the request that succeeds.
        host.signIn()
        button().performClick()
        host.idleUntil { message() == "Карта выпущена" }
        assertEquals(1, host.server.cards(host.uid).size)
    }
}
