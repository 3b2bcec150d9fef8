/*
 * Checks the savings lock deep link. Pressing the primary button freezes the account on the fake
 * server, closes the screen and shows a toast that says the money is locked until the lock is
 * lifted.
 */
package com.yandex.bank.feature.savings

import com.yandex.bank.feature.savings.internal.screens.lock.SavingsAccountLockFragment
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
class SavingsAccountLockFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun lockingKeepsTheAccountsMoneyLockedAndSaysSo() {
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск", BigDecimal(700))
        host.open("bank://screen.open/savings_lock?agreement_id=savings-1")
        assertTrue(host.screen() is SavingsAccountLockFragment)

        // The lock is sent only when this button is pressed. Opening the screen alone changes
        // nothing on the server.
        host.view(R.id.primaryButton).performClick()
        // The wait covers both the close and the toast, so their order does not matter.
        host.idleUntil { host.screen() == null && ShadowToast.getTextOfLatestToast() != null }
        assertTrue(host.server.isSavingsFrozen(host.uid, "savings-1"))
        // The toast joins its title and its hint with a newline.
        assertEquals("Деньги заблокированы\nСнять их можно, когда снимете блокировку", ShadowToast.getTextOfLatestToast())
    }
}
