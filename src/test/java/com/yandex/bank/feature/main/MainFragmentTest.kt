package com.yandex.bank.feature.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsDashboardFragment
import com.yandex.bank.feature.transactions.impl.ui.screens.list.TransactionsFragment
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionInfoFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.di.SdkComponent
import com.yandex.div.core.view2.Div2View
import com.yandex.div.json.ParsingEnvironment
import com.yandex.div2.DivAction
import io.appmetrica.analytics.ReportLog
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The bank's main screen, opened by the SDK's products link: the user's account with its balance and latest transactions. */
@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** The balance on the first product, once one is drawn. */
    private fun balance() = host.screen()?.view?.findViewById<TextView?>(R.id.productTitle)?.text?.toString()

    /** The div of the [index]th row below the products. */
    private fun row(index: Int) = ((host.view(R.id.recycler) as RecyclerView).getChildAt(index) as? BankDivView)?.getChildAt(0) as? Div2View

    private fun firstRow() = row(0)

    private fun openProducts() {
        host.server.deposit(host.uid, BigDecimal(500))
        host.open("bank://screen.open/products")
        assertTrue(host.screen() is MainFragment)
        host.idleUntil { balance() != null && firstRow()?.divData != null }
    }

    /** The screen's load is also reported, through the SDK's analytics, to AppMetrica under the SDK's key. */
    @Test
    fun productsLinkShowsTheBalanceAndTheLatestTransactions() {
        ReportLog.entries.clear()
        openProducts()

        assertEquals("500 ₽", balance())
        assertTrue(firstRow()!!.divData!!.states[0].div.json.toString().contains("Пополнение +500 ₽"))
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
        assertTrue(ReportLog.entries.any {
            it.apiKey == SdkComponent.METRICA_API_KEY && it.name == "products_screen.loaded" && (it.value as Map<*, *>)["result"] == "ok"
        })
    }

    @Test
    fun theAccountAndATransactionOpenTheirScreens() {
        openProducts()

        (host.view(R.id.products) as ViewGroup).getChildAt(0).performClick()
        host.idleUntil { host.screen() is TransactionsFragment }

        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idleUntil { host.screen() is MainFragment && firstRow()?.divData != null }
        // The row's first transaction, as the div stand-in hands a tap on it.
        val action = firstRow()!!.divData!!.states[0].div.json.getJSONArray("items").getJSONObject(1).getJSONObject("action")
        firstRow()!!.handleAction(DivAction.fromJson(object : ParsingEnvironment {}, action))
        host.idleUntil { host.screen() is DivTransactionInfoFragment }
    }

    @Test
    fun anOfferShowsAsItsRowAndOpensItsLink() {
        host.server.putOffer(host.uid, "offer-1", "Откройте накопительный счёт", "bank://screen.open/savings")
        openProducts()

        // Below the latest transactions, the offer's row; a tap on it opens its link.
        host.idleUntil { row(1)?.divData != null }
        val offer = row(1)!!.divData!!.states[0].div.json.getJSONArray("items").getJSONObject(0)
        assertEquals("Откройте накопительный счёт", offer.getString("text"))
        row(1)!!.handleAction(DivAction.fromJson(object : ParsingEnvironment {}, offer.getJSONObject("action")))
        host.idleUntil { host.screen() is SavingsDashboardFragment }
    }

    @Test
    fun signedOutUserSeesTheErrorAndRetryShowsTheAccount() {
        host.signOut()
        host.open("bank://screen.open/products")
        host.idleUntil { host.view(R.id.errorView).visibility == View.VISIBLE }

        host.signIn()
        host.server.deposit(host.uid, BigDecimal(300))
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { balance() == "300 ₽" }
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
    }

    /** Back on the products, their reload fails (signed out meanwhile): the shown products stay and the user is told. */
    @Test
    fun aFailedReloadKeepsTheProductsAndTellsTheUser() {
        openProducts()
        (host.view(R.id.products) as ViewGroup).getChildAt(0).performClick()
        host.idleUntil { host.screen() is TransactionsFragment }
        host.signOut()

        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idleUntil {
            (host.screen() as? MainFragment)?.view?.findViewById<View>(R.id.snackbar)?.findViewById<TextView>(R.id.text)?.text?.toString() == "Что-то пошло не так"
        }
        assertEquals("500 ₽", balance())
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
    }

    /** A full-screen event opens its link over the products, once: read, it opens no more. */
    @Test
    fun aFullScreenEventOpensItsLinkOnceAndIsMarkedRead() {
        host.server.putFullScreen(host.uid, "event-1", "bank://screen.open/savings")
        host.open("bank://screen.open/products")
        host.idleUntil { host.screen() is SavingsDashboardFragment && host.server.readEvents[host.uid].orEmpty().contains("event-1") }

        host.open("bank://screen.open/products")
        host.idleUntil { balance() != null }
        assertTrue(host.screen() is MainFragment)
    }
}
