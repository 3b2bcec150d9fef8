/*
 * Drives the transactions screen through its deep link against the host's server, where deposits
 * become feed rows. The tests read those rows in two ways: from the row views attached now, or
 * from the feed adapter's full item list. Each test seeds the server before opening the link. It
 * then polls the view tree with idleUntil, because rows appear only after loading finishes. The
 * host is closed after every test.
 */
package com.yandex.bank.feature.transactions

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.feature.transactions.impl.ui.screens.list.TransactionsFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.div.core.view2.Div2View
import divitem.DivItem
import feed.FeedAdapter
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class TransactionsFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * Looked up anew on each call, so it reads the list of the screen shown at that moment rather
     * than one captured before the screen opened.
     */
    private fun list() = host.view(R.id.transactions) as RecyclerView

    /** The texts of the transaction rows shown, top to bottom. */
    private fun shownRows() = (0 until list().childCount).mapNotNull { index ->
        ((list().getChildAt(index) as? BankDivView)?.getChildAt(0) as? Div2View)?.divData?.states?.get(0)?.div?.json?.toString()
    }

    /**
     * Unlike shownRows, this reads the adapter's whole item list, attached or not. An adapter with
     * no items yields an empty list.
     */
    private fun rows() = (list().adapter as FeedAdapter).items.orEmpty()

    @Test
    fun transactionsLinkListsTheAccountsTransactionsNewestFirst() {
        // Deposited 500 first and 300 second, so newest first puts the 300 row on top and the 500
        // row below it.
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.deposit(host.uid, BigDecimal(300))
        host.open("bank://screen.open/transactions?agreement_id=agreement-${host.uid}")
        assertTrue(host.screen() is TransactionsFragment)

        host.idleUntil { shownRows().size == 2 }
        assertTrue(shownRows()[0].contains("+300 ₽"))
        assertTrue(shownRows()[1].contains("+500 ₽"))
        assertEquals("Операции", (host.view(R.id.bank_sdk_toolbar_title) as TextView).text.toString())
        assertEquals(View.GONE, host.view(R.id.error).visibility)
    }

    @Test
    fun reachingTheEndOfThePageLoadsTheNextAfterIt() {
        // Makes 21 deposits of 1 to 21. The first page holds 20 items, so the oldest deposit, of
        // 1, can reach the list only through the next page.
        repeat(21) { host.server.deposit(host.uid, BigDecimal(it + 1)) }
        host.open("bank://screen.open/transactions?agreement_id=agreement-${host.uid}")

        // The div stand-in renders nothing: each row gets the height a rendered div would have.
        list().addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.minimumHeight = 100
            }

            override fun onChildViewDetachedFromWindow(view: View) = Unit
        })
        list().children.forEach { it.minimumHeight = 100 }
        list().requestLayout()
        // Waits until the first page of 20 is loaded but only part of it is attached; the
        // 100-pixel minimum height keeps the rest off screen. Scrolling to position 19 then
        // reaches the page's end.
        host.idleUntil { list().adapter?.itemCount == 20 && list().childCount in 1 until 20 }
        list().scrollToPosition(19)
        // Requiring every item to be a DivItem means the wait ends only once the list holds
        // nothing but transaction rows, all 21 of them.
        host.idleUntil { rows().size == 21 && rows().all { it is DivItem<*> } }
        // The last row is the oldest transaction, the deposit of 1 made first.
        assertTrue((rows().last() as DivItem<*>).data.divData.states[0].div.json.toString().contains("+1 ₽"))
    }

    @Test
    fun unknownAccountShowsTheErrorAndRetryLoadsAgain() {
        // No deposit is made first, so the server knows no account for this agreement and the
        // screen shows its error view.
        host.open("bank://screen.open/transactions?agreement_id=agreement-${host.uid}")
        host.idleUntil { host.view(R.id.error).visibility == View.VISIBLE }

        // The deposit comes before the retry, so the second load finds the account with exactly
        // one transaction.
        host.server.deposit(host.uid, BigDecimal(500))
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { shownRows().size == 1 }
        assertEquals(View.GONE, host.view(R.id.error).visibility)
    }
}
