/*
 * Opens card deletion by a link carrying the card id and its last four digits, then confirms with
 * the button found by its text. Each test ends by checking the fake server's card list or the
 * shown reason. The cases are a plain card, a frozen card that needs the second factor's code, and
 * an unknown card the server refuses.
 */
package com.yandex.bank.feature.card

import android.view.View
import android.widget.TextView
import com.yandex.bank.feature.card.internal.presentation.carddeletion.CardDeletionFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class CardDeletionFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Returns null rather than failing when there is no screen, no view or the text isn't shown,
     * so it can be polled inside idleUntil.
     */
    private fun shown(id: Int) = host.screen()?.view?.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    private fun click(text: String) {
        val views = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // so the title "Удалить карту •• 1234?" also matches "Удалить".
        host.screen()!!.requireView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        // Only shown views with exactly this text are kept, and single fails when none or more
        // than one remain.
        views.single { it.isShown && (it as TextView).text.toString() == text }.performClick()
        host.idle()
    }

    @Test
    fun confirmedDeletionDeletesTheCardAndClosesTheScreen() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/card_deletion?card_id=card-1&last_pan_digits=1234")
        assertTrue(host.screen() is CardDeletionFragment)
        // The title's last digits come from the link's last_pan_digits.
        assertEquals("Удалить карту •• 1234?", shown(R.id.bank_sdk_communication_title))

        click("Удалить")
        // No screen shown means the deletion closed its screen.
        host.idleUntil { host.screen() == null }
        assertEquals(emptyList<String>(), host.server.cards(host.uid))
    }

    /** The server holds back the deletion of a frozen card for a second factor: its code deletes the card. */
    @Test
    fun frozenCardIsDeletedPastTheSecondFactorsCode() {
        host.server.addCard(host.uid, "card-1", frozen = true)
        host.open("bank://screen.open/card_deletion?card_id=card-1&last_pan_digits=1234")

        click("Удалить")
        host.type(host.sentCode())
        host.idleUntil { host.screen() == null }
        assertEquals(emptyList<String>(), host.server.cards(host.uid))
    }

    @Test
    fun refusedDeletionShowsTheServersReasonAndCloseLeaves() {
        // card-9 is never added to the server, so the deletion is refused.
        host.open("bank://screen.open/card_deletion?card_id=card-9&last_pan_digits=0000")

        click("Удалить")
        host.idleUntil { shown(R.id.bank_sdk_progress_title) == "Карта не найдена" }
        click("Закрыть")
        assertNull(host.screen())
    }
}
