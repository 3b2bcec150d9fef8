/*
 * Drives the dashboard with deposits and top-ups made on the server, and reads the balance view
 * and the feed adapter's items. Rows are DivItem entries; their div JSON is read as text to find
 * amounts and statuses. Drawn rows are reached through the Div2View inside each BankDivView. The
 * paging test signs the user out so that the next page fails, then signs back in to retry; the
 * error test does the same for the first load.
 */
package com.yandex.bank.sdk.screens.dashboard

import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionInfoFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.dashboard.presentation.DashboardFragment
import com.yandex.div.core.view2.Div2View
import com.yandex.div.json.ParsingEnvironment
import com.yandex.div2.DivAction
import divitem.DivItem
import feed.FeedAdapter
import items.PagingErrorItem
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The dashboard, opened by the SDK's dashboard link: the account's balance over its transactions. */
@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun list() = host.view(R.id.transactions) as RecyclerView

    /**
     * The adapter's items, or an empty list while it has none yet.
     */
    private fun rows() = (list().adapter as FeedAdapter).items.orEmpty()

    /** The div shown in the list's row [index], once drawn. */
    private fun row(index: Int) = ((list().getChildAt(index) as? BankDivView)?.getChildAt(0) as? Div2View)?.takeIf { it.divData != null }

    /**
     * The first state's div JSON as one string, so checks can look for amounts and labels anywhere
     * in it.
     */
    private fun text(div: DivItem<*>) = div.data.divData.states[0].div.json.toString()

    @Test
    fun dashboardLinkShowsTheBalanceOverTheTransactionsAndATransactionOpensItsDetails() {
        host.server.deposit(host.uid, BigDecimal(500))
        host.server.deposit(host.uid, BigDecimal(300))
        host.open("bank://screen.open/dashboard")
        assertTrue(host.screen() is DashboardFragment)
        // Row 1 drawn with its div data means both deposits are on screen.
        host.idleUntil { row(1) != null }

        // The balance is 500 + 300 = 800, and rows come newest first: the 300 deposit before the
        // 500 one.
        assertTrue(host.text(R.id.balance).startsWith("800"))
        assertTrue(text(rows()[0] as DivItem<*>).contains("+300 ₽"))
        assertTrue(text(rows()[1] as DivItem<*>).contains("+500 ₽"))
        // The newest transaction, as the div stand-in hands a tap on its title.
        val action = row(0)!!.divData!!.states[0].div.json.getJSONArray("items").getJSONObject(0).getJSONObject("action")
        // The tap is replayed by parsing the first item's action JSON into a DivAction and handing
        // it to the row's Div2View, which opens the details of that transaction.
        row(0)!!.handleAction(DivAction.fromJson(object : ParsingEnvironment {}, action))
        host.idleUntil { host.screen() is DivTransactionInfoFragment && host.shownDiv().divData != null }
        assertTrue(host.shownDiv().divData!!.states[0].div.json.toString().contains("+300 ₽"))
    }

    @Test
    fun aChargingTopupComesFirstOnlyOnTheFirstPageAndAFailedNextPageLoadsOnRetry() {
        // 21 deposits plus the charging top-up make 22 items: the first page holds 21 of them,
        // with the top-up first, and the oldest +1 deposit is left for the next page.
        repeat(21) { host.server.deposit(host.uid, BigDecimal(it + 1)) }
        host.server.addPaymentCard(host.uid, "card-1", "Visa")
        host.server.chargeTopup(host.uid, BigDecimal(700), "card-1")
        host.open("bank://screen.open/dashboard")
        // The div stand-in renders nothing: each row gets the height a rendered div would have.
        list().addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.minimumHeight = 100
            }

            override fun onChildViewDetachedFromWindow(view: View) = Unit
        })
        host.idleUntil { rows().size == 21 }
        // Rows attached before the listener was added get the same height, and after the relayout
        // the list holds between 1 and 20 children, so it does not show the whole first page.
        list().children.forEach { it.minimumHeight = 100 }
        list().requestLayout()
        host.idleUntil { list().childCount in 1 until 21 }
        assertTrue(text(rows()[0] as DivItem<*>).contains("+700 ₽"))
        assertTrue(text(rows()[0] as DivItem<*>).contains("В обработке"))

        // Signed out, the next page fails: the list ends with the retry row.
        host.signOut()
        // Scrolling to the last of the 21 rows makes the list ask for the next page; signed out,
        // that request fails and PagingErrorItem becomes item 22.
        list().scrollToPosition(20)
        host.idleUntil { rows().size == 22 && rows().last() == PagingErrorItem }

        host.signIn()
        val adapter = list().adapter!!
        // The retry row is created and bound by hand at position 21, and its refresh button is
        // clicked.
        val retryRow = adapter.createViewHolder(list(), adapter.getItemViewType(21)).also { adapter.bindViewHolder(it, 21) }
        retryRow.itemView.findViewById<View>(R.id.refreshButton).performClick()
        // After the retry, the error row gives way to 22 div items: the last one is the +1
        // deposit, and the +700 top-up appears only once.
        host.idleUntil { rows().size == 22 && rows().all { it is DivItem<*> } }
        assertTrue(text(rows().last() as DivItem<*>).contains("+1 ₽"))
        assertEquals(1, rows().count { text(it as DivItem<*>).contains("+700 ₽") })
    }

    @Test
    fun signedOutUserSeesTheErrorAndRetryShowsTheBalance() {
        // Signed out before the link opens, the first load fails and the error view shows.
        host.signOut()
        host.open("bank://screen.open/dashboard")
        host.idleUntil { host.shown(R.id.error) }

        host.signIn()
        // The deposit comes after sign-in, so the retry loads a balance of 300 and the error view
        // goes to GONE.
        host.server.deposit(host.uid, BigDecimal(300))
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.shown(R.id.balance) && host.text(R.id.balance).startsWith("300") }
        assertEquals(View.GONE, host.view(R.id.error).visibility)
    }
}
