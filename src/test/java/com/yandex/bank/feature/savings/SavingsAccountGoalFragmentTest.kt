/*
 * Checks the savings goal screen, which is opened for a seeded account by its deep link. Both
 * inputs are filled and saved with one click. A valid goal is sent to the server and the screen
 * closes. Values outside the limits show an error under each field, and nothing is kept. The upper
 * amount limit and today's date are both accepted.
 */
package com.yandex.bank.feature.savings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yandex.bank.feature.savings.internal.screens.goal.SavingsAccountGoalFragment
import com.yandex.bank.sdk.BankSdkTestHost
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class SavingsAccountGoalFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Both inputs are set before the click, so validation sees the pair together. The idle lets
     * the result show before the caller asserts.
     */
    private fun save(amount: String, date: String) {
        (host.view(R.id.amountInput) as EditText).setText(amount)
        (host.view(R.id.dateInput) as EditText).setText(date)
        host.view(R.id.primaryButton).performClick()
        host.idle()
    }

    /**
     * This returns the error's text only while its view is visible and null otherwise, so
     * assertNull means the error is hidden.
     */
    private fun error(id: Int) = host.view(id).takeIf { it.visibility == View.VISIBLE }?.let { (it as TextView).text.toString() }

    @Test
    fun aGoalIsKeptByTheServerAndTheScreenCloses() {
        // No balance is given, and the goal does not depend on one.
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск")
        host.open("bank://screen.open/savings_goal?agreement_id=savings-1")
        assertTrue(host.screen() is SavingsAccountGoalFragment)
        assertEquals("Цель накопления", (host.view(R.id.title) as TextView).text.toString())

        // LocalDate.toString gives the ISO form, for example 2025-06-01, which is the form typed
        // into the field and the form the server stores.
        val date = LocalDate.now().plusYears(1).toString()
        save("50000", date)
        // A null screen means the goal screen closed after a successful save.
        host.idleUntil { host.screen() == null }
        assertEquals("50000" to date, host.server.savingsGoal(host.uid, "savings-1"))
    }

    @Test
    fun aGoalOutsideItsLimitsShowsWhyAndIsNotSent() {
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск")
        host.open("bank://screen.open/savings_goal?agreement_id=savings-1")

        // A zero amount and yesterday's date must each show their own error.
        save("0", LocalDate.now().minusDays(1).toString())
        assertEquals("Укажите сумму больше нуля, но не больше предела", error(R.id.amountError))
        assertEquals("Дата уже прошла", error(R.id.dateError))

        // The limits are 10 000 000 and five years; today and the last day of the fifth year are allowed.
        save("10000001", LocalDate.now().plusYears(5).plusDays(1).toString())
        assertEquals("Укажите сумму больше нуля, но не больше предела", error(R.id.amountError))
        assertEquals("Укажите дату в пределах срока цели", error(R.id.dateError))

        // Exactly 10 000 000 and today are the inclusive edges. One more ruble, or one day past
        // five years, fails as shown above.
        save("10000000", LocalDate.now().toString())
        assertNull(error(R.id.amountError))
        assertNull(error(R.id.dateError))
        host.idleUntil { host.screen() == null }
        // Only this save is kept, so no rejected value reached the server.
        assertEquals("10000000" to LocalDate.now().toString(), host.server.savingsGoal(host.uid, "savings-1"))
    }
}
