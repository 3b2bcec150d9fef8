/*
 * Checks the savings create deep link, which opens an account of the given tariff and then polls
 * until the result shows in the screen's title. A tariff the server opens ends on the opened state
 * and adds one account named after the tariff. An unknown tariff ends on the failure state with
 * the server's reason, and pressing the button starts a fresh opening, which the server counts.
 */
package com.yandex.bank.feature.savings

import android.os.Looper
import com.yandex.bank.feature.savings.internal.screens.create.SavingsAccountCreateFragment
import com.yandex.bank.sdk.BankSdkTestHost
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class SavingsAccountCreateFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** Waits, letting the poll's waits pass, until the screen's title reads [title]. */
    private fun awaitTitle(title: String) = host.idleUntil {
        // Advancing the clock 100 ms on each check lets the screen's delayed polls run. The
        // condition is checked only after that step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        host.text(R.id.title) == title
    }

    @Test
    fun theCreateLinkOpensAnAccountOfItsTariff() {
        // saver is a tariff the server opens, and the account it creates takes the tariff's name.
        host.open("bank://screen.open/savings_create?tariff_id=saver")
        assertTrue(host.screen() is SavingsAccountCreateFragment)
        awaitTitle("Счёт открыт")
        assertEquals("«Накопительный счёт» уже в списке ваших счетов", host.text(R.id.subtitle))
        assertEquals(listOf("Накопительный счёт"), host.server.savingsAccounts(host.uid).values.toList())

        host.view(R.id.primaryButton).performClick()
        // Idling lets the navigation happen. Afterwards, any screen other than the create screen
        // counts as a pass.
        host.idle()
        assertTrue(host.screen() !is SavingsAccountCreateFragment)
    }

    /** A tariff the server does not open is refused with its reason; asking again makes a new opening. */
    @Test
    fun anUnknownTariffIsRefusedAndAskingAgainMakesANewOpening() {
        // The server does not open the gold tariff, so the opening is refused.
        host.open("bank://screen.open/savings_create?tariff_id=gold")
        awaitTitle("Не удалось открыть счёт")
        assertEquals("Тариф недоступен", host.text(R.id.subtitle))

        host.view(R.id.primaryButton).performClick()
        // The in-progress title must be caught before the poll reaches its result. Waiting only
        // for the failure title would pass even if no new opening had started.
        awaitTitle("Открываем счёт")
        awaitTitle("Не удалось открыть счёт")
        // Two openings prove that the button asked the server again and did not just show the
        // earlier result.
        assertEquals(2, host.server.savingsOpenings(host.uid))
        assertEquals(emptyMap<String, String>(), host.server.savingsAccounts(host.uid))
    }
}
