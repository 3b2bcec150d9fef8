/*
 * Checks the savings account screen, which is reached by opening the savings dashboard and tapping
 * its only cell. The screen shows the account's name and balance and a list of widgets in a fixed
 * order: interest, details with the agreement number, a server-drawn div with the requisites, and
 * documents with buttons. From it the goal, account details, rename and lock screens can be
 * opened. A rename or lock done on those screens must show on the account when it comes back. An
 * unknown agreement shows the error view.
 */
package com.yandex.bank.feature.savings

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.feature.accountdetails.internal.screens.accountdetails.AccountDetailsFragment
import com.yandex.bank.feature.savings.internal.screens.account.SavingsAccountFragment
import com.yandex.bank.feature.savings.internal.screens.goal.SavingsAccountGoalFragment
import com.yandex.bank.feature.savings.internal.screens.lock.SavingsAccountLockFragment
import com.yandex.bank.feature.savings.internal.screens.name.SavingsAccountNameFragment
import com.yandex.bank.sdk.BankSdkTestHost
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class SavingsAccountFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** The account's widgets as shown. */
    private fun widgets() = host.rows(R.id.widgets)

    /**
     * Formatted amounts use a non-breaking space, for example between 1500 and the ruble sign.
     * Replacing it with a plain space lets plain literals match.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString().replace('\u00A0', ' ')

    /**
     * This needs exactly one seeded account, because the wait counts one dashboard cell and the
     * tap goes to child 0.
     */
    private fun openAccount() {
        host.open("bank://screen.open/savings")
        // Each step is null-safe because the screen or its view may not exist yet. A missing list
        // counts as zero cells.
        host.idleUntil { (host.screen()?.view?.findViewById<ViewGroup?>(R.id.recycler)?.childCount ?: 0) == 1 }
        (host.view(R.id.recycler) as ViewGroup).getChildAt(0).performClick()
        // The title is filled only once the account has loaded, so the wait checks it as well as
        // the screen type.
        host.idleUntil { host.screen() is SavingsAccountFragment && host.text(R.id.title).isNotEmpty() }
    }

    @Test
    fun anAccountOfTheDashboardShowsItsBalanceAndItsButtonsAndDetailsOpenTheirScreens() {
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск", BigDecimal(1500))
        openAccount()
        assertEquals("На отпуск", host.text(R.id.title))
        assertEquals("1500 ₽", host.text(R.id.balance).replace('\u00A0', ' '))
        // No goal has been set for this account, so its goal view is not shown.
        assertFalse(host.shown(R.id.goal))
        // No interest is paid yet, and the details tell the account's agreement.
        assertEquals("Проценты 0 ₽", widgets()[0].let { text(it, R.id.title) + " " + text(it, R.id.titleBalance) })
        assertEquals("Номер договора savings-1", widgets()[1].let { text(it, R.id.label) + " " + text(it, R.id.value) })
        // The server draws the requisites as a div too.
        assertTrue(widgets()[2] is BankDivView && host.shownDiv().divData!!.states[0].div.json.toString().contains("40817810000000000001"))

        host.view(R.id.primaryButton).performClick()
        host.idleUntil { host.screen() is SavingsAccountGoalFragment }
        // Going back must return to the same account screen, not the dashboard.
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idleUntil { host.screen() is SavingsAccountFragment }

        // Clicking the title of the details widget opens account details, which loads its own div.
        // The wait checks for that div as well as the screen type.
        widgets()[1].findViewById<View>(R.id.title).performClick()
        host.idleUntil { host.screen() is AccountDetailsFragment && host.shownDiv().divData != null }
        assertTrue(host.shownDiv().divData!!.states[0].div.json.toString().contains("40817810000000000001"))
    }

    @Test
    fun aRenameOrALockMadeFromTheAccountShowsOnItWhenItIsBack() {
        host.server.addSavingsAccount(host.uid, "savings-1", "Копилка", BigDecimal(300))
        openAccount()

        // The documents' rename opens with the account's name, and the account reloads the new one.
        widgets()[3].findViewById<ViewGroup>(R.id.buttonsContainer).getChildAt(0).performClick()
        host.idleUntil { host.screen() is SavingsAccountNameFragment }
        assertEquals("Копилка", (host.view(R.id.nameInput) as EditText).text.toString())
        (host.view(R.id.nameInput) as EditText).setText("На отпуск")
        host.view(R.id.primaryButton).performClick()
        // The account must show the new name after it comes back, which shows that it reloaded
        // from the server.
        host.idleUntil { host.screen() is SavingsAccountFragment && host.text(R.id.title) == "На отпуск" }

        host.view(R.id.secondaryButton).performClick()
        host.idleUntil { host.screen() is SavingsAccountLockFragment }
        host.view(R.id.primaryButton).performClick()
        // The secondary button's text changes to say the money is locked, and the server must
        // record the account as frozen.
        host.idleUntil { host.screen() is SavingsAccountFragment && host.text(R.id.secondaryButton) == "Деньги заблокированы" }
        assertTrue(host.server.isSavingsFrozen(host.uid, "savings-1"))
    }

    @Test
    fun anAccountTheServerDoesNotKnowShowsTheError() {
        // This link opens the account directly, skipping the dashboard. savings-9 is never seeded.
        host.open("bank://screen.open/savings_account?agreement_id=savings-9")
        host.idleUntil { host.shown(R.id.errorView) }
    }
}
