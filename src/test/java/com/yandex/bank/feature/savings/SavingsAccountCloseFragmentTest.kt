/*
 * Checks the savings close deep link against the test host's fake server. A known account is
 * closed, its money moves to the main account and the main screen is shown. An unknown agreement
 * uses the default title, hides the secondary button, shows a failure toast and leaves the close
 * screen in place with its button enabled again.
 */
package com.yandex.bank.feature.savings

import android.view.View
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.feature.savings.internal.screens.close.SavingsAccountCloseFragment
import com.yandex.bank.sdk.BankSdkTestHost
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class SavingsAccountCloseFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun openingTheCloseLinkMovesTheMoneyToTheMainAccountAndShowsTheProducts() {
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск", BigDecimal(1500))
        // The title is given raw, with spaces and guillemets, and show_secondary=true asks for the
        // secondary button. The second test omits both and gets the defaults.
        host.open("bank://screen.open/savings_close?agreement_id=savings-1&title=Закрыть «На отпуск»?&show_secondary=true")
        host.idleUntil { host.screen() is MainFragment }
        // An empty map means the server no longer holds any savings account for this user.
        assertEquals(emptyMap<String, String>(), host.server.savingsAccounts(host.uid))
        // compareTo is used because BigDecimal.equals also compares scale, so 1500 and 1500.00
        // would count as different. Zero means the main balance equals the 1500 that was in
        // savings.
        assertEquals(0, BigDecimal(1500).compareTo(host.server.balance(host.uid)))
    }

    @Test
    fun anAccountTheServerLacksStaysOpenAndTellsTheFailure() {
        // savings-9 is never seeded, so the server refuses the close.
        host.open("bank://screen.open/savings_close?agreement_id=savings-9")
        assertEquals("Закрыть счёт?", host.text(R.id.title))
        assertEquals(View.GONE, host.view(R.id.secondaryButton).visibility)
        host.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Не удалось закрыть счёт\nПопробуйте ещё раз", ShadowToast.getTextOfLatestToast())
        assertTrue(host.screen() is SavingsAccountCloseFragment)
        // The primary button must be enabled again after the failure so the user can try once
        // more.
        assertTrue(host.view(R.id.primaryButton).isEnabled)
    }
}
