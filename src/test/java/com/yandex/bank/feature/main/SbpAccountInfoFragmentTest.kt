/*
 * Covers the sheet of an account at another bank bound through SBP. It opens by tapping the second
 * product on the products screen, or by the sbp_account link. The sheet's content is either a div
 * view, whose third item's action is the unbind link, or a plain text view for the confirmation
 * and for errors; helpers read whichever is there. Tests confirm and cancel unbinding and check
 * the server's bound accounts. One test unbinds over HTTP while the confirmation shows, so the
 * app's own request fails.
 */
package com.yandex.bank.feature.main

import android.view.ViewGroup
import android.widget.TextView
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.feature.main.internal.screens.sbpAccount.SbpAccountInfoFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.div.core.view2.Div2View
import com.yandex.div.json.ParsingEnvironment
import com.yandex.div2.DivAction
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The sheet of an account of another bank bound through SBP, opened from the products screen: its unbinding. */
@RunWith(RobolectricTestRunner::class)
class SbpAccountInfoFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /**
     * The first child of the sheet's content, whose type changes as the sheet moves from the div
     * to text.
     */
    private fun content() = (host.view(R.id.bottomSheetContent) as ViewGroup).getChildAt(0)

    /**
     * Stays null until divData is bound, so a poll on it waits for the div's data and not just the
     * view.
     */
    private fun sheetDiv() = ((content() as? BankDivView)?.getChildAt(0) as? Div2View)?.takeIf { it.divData != null }

    private fun sheetText() = (content() as? TextView)?.text?.toString()

    /** Opens the products screen and taps the SBP account, the second product. */
    private fun openFromProducts() {
        host.server.deposit(host.uid, BigDecimal(500))
        host.open("bank://screen.open/products")
        tapAccount()
    }

    private fun tapAccount() {
        // Waits for two products so that index 1 exists before it is tapped.
        host.idleUntil { (host.screen()?.view?.findViewById<ViewGroup?>(R.id.products)?.childCount ?: 0) == 2 }
        (host.view(R.id.products) as ViewGroup).getChildAt(1).performClick()
        host.idleUntil { host.screen() is SbpAccountInfoFragment && sheetDiv() != null }
    }

    /** Taps the sheet's unbind link, as the div stand-in hands a tap on it. */
    private fun tapUnbind() {
        // The third item of the div's items array carries the unbind action.
        val action = sheetDiv()!!.divData!!.states[0].div.json.getJSONArray("items").getJSONObject(2).getJSONObject("action")
        sheetDiv()!!.handleAction(DivAction.fromJson(object : ParsingEnvironment {}, action))
        // The confirmation names the bound bank and says that SBP transfers to it will stop.
        host.idleUntil { sheetText() == "Отвязать счёт в Т-Банк?\nПереводы через СБП в этот банк станут недоступны" }
    }

    @Test
    fun theProductsScreenOpensTheAccountWhoseUnbindingTheUserConfirms() {
        // Bound before the screen opens, so the first load already has the second product.
        host.server.bindSbpAccount(host.uid, "Т-Банк")
        openFromProducts()
        assertTrue(sheetDiv()!!.divData!!.states[0].div.json.toString().contains("Т-Банк"))

        tapUnbind()
        host.view(R.id.primaryButton).performClick()
        host.idleUntil { host.screen() is MainFragment }
        // Confirming leaves the server with no bound accounts.
        assertEquals(emptyMap<String, String>(), host.server.sbpAccounts(host.uid))
    }

    @Test
    fun cancellingKeepsTheAccountAndAnUnbindingTheServerRefusesIsReported() {
        // The returned id keys the server's account map and goes into the direct unbind request.
        val id = host.server.bindSbpAccount(host.uid, "Т-Банк")
        openFromProducts()
        tapUnbind()
        host.view(R.id.secondaryButton).performClick()
        host.idleUntil { host.screen() is MainFragment }
        // Cancelling leaves the map unchanged.
        assertEquals(mapOf(id to "Т-Банк"), host.server.sbpAccounts(host.uid))

        // Unbound elsewhere while its confirmation is shown: the sheet stays and says so.
        tapAccount()
        tapUnbind()
        // The account is gone on the server before the app's confirm is pressed.
        unbindElsewhere(id)
        host.view(R.id.primaryButton).performClick()
        // The failure shows as a snackbar, and the screen stays on the sheet.
        host.idleUntil { host.view(R.id.snackbar).findViewById<TextView>(R.id.text).text.toString() == "Не удалось отвязать счёт" }
        assertTrue(host.screen() is SbpAccountInfoFragment)
    }

    @Test
    fun anUnknownAccountShowsTheServersReason() {
        // sbp-0 was never bound, so the sheet shows the server's not-found reason as text.
        host.open("bank://screen.open/sbp_account?id=sbp-0")
        host.idleUntil { sheetText() == "Счёт не найден\nОн уже отвязан от СБП" }
    }

    /**
     * Posts raw JSON to the server's unbind endpoint, with X-Uid naming the user. Asserting 200
     * makes sure the account is gone before the test goes on.
     */
    private fun unbindElsewhere(id: String) = (URL(host.server.url + "v1/sbp/unbind_account").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("X-Uid", host.uid.toString())
        // use closes the stream, which finishes the body before responseCode sends the request and
        // reads the answer.
        outputStream.use { it.write("""{"sbp_account_id":"$id"}""".toByteArray()) }
        assertEquals(200, responseCode)
    }
}
