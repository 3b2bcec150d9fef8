/*
 * Checks the savings dashboard. It is reached through the products screen or directly, and it
 * lists each account as a cell with a summed balance. A tapped cell opens its account. A pull-down
 * gesture reloads from the server and stops the spinner. With no accounts, a single cell offers to
 * open one. A refused load is polled before the error shows, and the retry loads again. Cells are
 * read as title and subtitle pairs from the RecyclerView's child views.
 */
package com.yandex.bank.feature.savings

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.bank.feature.savings.internal.screens.account.SavingsAccountFragment
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsDashboardFragment
import com.yandex.bank.feature.savings.internal.screens.create.SavingsAccountCreateFragment
import com.yandex.bank.sdk.BankSdkTestHost
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class SavingsDashboardFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * This is null while no screen or list exists, and callers treat that as zero cells.
     */
    private fun cells() = host.screen()?.view?.findViewById<ViewGroup?>(R.id.recycler)

    /** The title and main line of each cell shown. */
    private fun shownCells() = (0 until (cells()?.childCount ?: 0)).map { index ->
        val cell = cells()!!.getChildAt(index)
        cell.findViewById<TextView>(R.id.title).text.toString() to cell.findViewById<TextView>(R.id.subtitle).text.toString()
    }

    @Test
    fun theSavingsProductShowsTheAccountsAndAnAccountOpensIt() {
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск", BigDecimal(1500))
        host.server.addSavingsAccount(host.uid, "savings-2", "Подушка", BigDecimal(500))
        host.open("bank://screen.open/products")
        // The products screen shows two products, and the one at index 1 is the savings product
        // tapped next.
        host.idleUntil { (host.screen()?.view?.findViewById<ViewGroup?>(R.id.products)?.childCount ?: 0) == 2 }

        (host.view(R.id.products) as ViewGroup).getChildAt(1).performClick()
        host.idleUntil { host.screen() is SavingsDashboardFragment && cells()?.childCount == 2 }
        assertEquals(listOf("На отпуск", "Подушка"), shownCells().map { it.first })
        // The balance is the sum of the accounts: 1500 + 500 = 2000 rubles, with the non-breaking
        // space replaced.
        assertEquals("2000 ₽", (host.view(R.id.savingsBalanceView) as TextView).text.toString().replace('\u00A0', ' '))

        // Child 1 is Подушка, the second account in server order, so the account screen must show
        // that title.
        cells()!!.getChildAt(1).performClick()
        host.idleUntil { host.screen() is SavingsAccountFragment && host.text(R.id.title) == "Подушка" }
    }

    @Test
    fun pullingTheDashboardDownReloadsItFromTheServerAndStopsTheSpinner() {
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск", BigDecimal(1500))
        host.open("bank://screen.open/savings")
        host.idleUntil { cells()?.childCount == 1 }

        // This account is added after the first load, so only a reload from the server can show
        // it.
        host.server.addSavingsAccount(host.uid, "savings-2", "Подушка", BigDecimal(500))
        val dashboard = host.view(R.id.dashboardView) as SwipeRefreshLayout
        // A finger drawn down from the top of the screen and lifted.
        val time = SystemClock.uptimeMillis()
        // The events move down from y 50 to 450, a 400 px drag. That is enough for
        // SwipeRefreshLayout to start refreshing when the finger lifts.
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 450f,
            MotionEvent.ACTION_UP to 450f).forEach { (action, y) ->
            dashboard.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        // The spinner must be showing once the finger lifts, before the reload has been asked for.
        assertTrue(dashboard.isRefreshing)
        // The spinner's settling animation ends by asking the layout's listener for the refresh; Robolectric draws no
        // frames to end it, so the listener is asked here.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(dashboard) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.waitFor { shownCells().map { it.first } == listOf("На отпуск", "Подушка") }
        // The spinner must stop once the reloaded list is shown, so it does not keep turning after
        // the data has arrived.
        host.waitFor { !dashboard.isRefreshing }
    }

    @Test
    fun withNoAccountsTheDashboardOffersToOpenOne() {
        host.open("bank://screen.open/savings")
        host.idleUntil { cells()?.childCount == 1 }
        // With no accounts, the only cell is the offer, with its title and a subtitle that invites
        // the user to open an account.
        assertEquals(listOf("Нет накопительных счетов" to "Открыть счёт"), shownCells())

        // The offer opens an account of the server's tariff.
        cells()!!.getChildAt(0).performClick()
        // The create screen must reach its opened title, and the server must then hold one account
        // named after the tariff.
        host.waitFor { host.screen() is SavingsAccountCreateFragment && host.text(R.id.title) == "Счёт открыт" }
        assertEquals(listOf("Накопительный счёт"), host.server.savingsAccounts(host.uid).values.toList())
    }

    @Test
    fun aDashboardTheServerRefusesIsAskedAgainThenShowsTheErrorAndRetryLoadsIt() {
        // Signed out, the server refuses the dashboard, which is polled before the error shows.
        host.signOut()
        host.open("bank://screen.open/savings")
        // The failed load is polled a few times, a second apart, before the error shows.
        host.waitFor { host.shown(R.id.errorView) }
        // The error offers only a retry. Its secondary button stays hidden.
        assertEquals(View.GONE, host.view(R.id.bank_sdk_error_secondary).visibility)

        host.signIn()
        // Signing in and seeding happen before the retry, so the retry's load finds the new
        // account.
        host.server.addSavingsAccount(host.uid, "savings-1", "На отпуск", BigDecimal(1500))
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { shownCells().map { it.first } == listOf("На отпуск") }
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
    }
}
