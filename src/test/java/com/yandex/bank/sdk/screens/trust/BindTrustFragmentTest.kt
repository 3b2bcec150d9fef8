/*
 * Checks the card binding screen opened by a deep link with a card id. Its action button starts
 * the binding, the status message reports the outcome, and after a success the same button closes
 * the SDK. A card the test server does not have makes the binding fail; once the server gets the
 * card, the retry succeeds.
 */
package com.yandex.bank.sdk.screens.trust

import android.widget.TextView
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.trust.presentation.BindTrustFragment
import com.yandex.bank.widgets.common.BankButtonView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class BindTrustFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Both helpers look up views on whichever screen is current when called, and they throw if no
     * screen is open.
     */
    private fun message() = host.screen()!!.requireView().findViewById<TextView>(R.id.bind_status_message).text.toString()

    private fun tapAction() = host.screen()!!.requireView().findViewById<BankButtonView>(R.id.button_action).performClick()

    @Test
    fun bindLinkBindsTheCardAndDoneClosesTheSdk() {
        host.server.addCard(host.uid, "card-1")
        host.open("bank://screen.open/bind_trust?card_id=card-1")
        assertTrue(host.screen() is BindTrustFragment)

        tapAction()
        host.idleUntil { host.server.isBoundToTrust(host.uid, "card-1") && message() == "Карта привязана" }

        tapAction()
        host.idle()
        // The second tap after the success leaves no screen open.
        assertEquals(null, host.screen())
    }

    @Test
    fun failedBindShowsTheErrorAndRetries() {
        // card-2 is not on the server yet, so this binding fails.
        host.open("bank://screen.open/bind_trust?card_id=card-2")

        tapAction()
        host.idleUntil { message() == "Не удалось привязать карту" }
        assertFalse(host.server.isBoundToTrust(host.uid, "card-2"))

        host.server.addCard(host.uid, "card-2")
        tapAction()
        host.idleUntil { host.server.isBoundToTrust(host.uid, "card-2") && message() == "Карта привязана" }
    }
}
