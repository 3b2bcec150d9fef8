/*
 * End-to-end Robolectric test of the refueller cabinet opened from the side menu, run against a
 * signed-in app with a station server and a messenger server. It seeds a refueller profile and a
 * transaction, then walks the cabinet through the offer's web page. It replaces the profile with
 * an accepted one and checks the balance list and the chat timeline. The helpers find rows by
 * their visible text: a list is given a fixed measure and layout so RecyclerView creates its
 * children without a real window, and text is then gathered from the view tree recursively.
 */
package ru.yandex.mobile.gasstations.view.refueller

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.views.ActionWebView
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.openFromTheMenu
import ru.yandex.mobile.gasstations.view.refueller.balance.RefuellerBalanceFragment
import ru.yandex.mobile.gasstations.view.refueller.offer.RefuellerAcceptOfferFragment

@RunWith(RobolectricTestRunner::class)
class RefuellerActivityTest {

    private val messenger = MessengerTestServer.server
    /**
     * Built per test instance; tearDown closes it after each test.
     */
    private val app = SignedInApp()
    private val server = app.station

    @After
    fun tearDown() = app.close()

    @Test
    fun theMenuOpensTheRefuellerCabinetWhoseAcceptedOfferShowsTheBalanceOfTheServersTransactionsAndTheChat() {
        // The first profile has the offer not accepted and a single register landing, so the
        // cabinet lists only "Become a refueller".
        server.putRefueller(app.token, JsonParser.parseString(
            """{"phone": "9123456789", "enable": true, "acceptedOffer": false,
                "landings": [{"landings": [{"typeId": "register", "title": "Become a refueller"}]}]}"""
        ).asJsonObject)
        server.putRefuellerTransaction(app.token, JsonParser.parseString("""{"id": "t1", "description": "Tips for order 42", "amount": 150.0}""").asJsonObject)

        val cabinet = Robolectric.buildActivity(RefuellerActivity::class.java, openFromTheMenu(R.id.side_menu_refueller, RefuellerActivity::class.java))
            .setup().get()
        // The raw "9123456789" is shown as "+7 (912) 345-67-89"; waiting for it confirms the
        // profile has loaded before any row is tapped.
        waitFor(10_000) { cabinet.findViewById<TextView>(R.id.phoneTv)?.text?.toString() == "+7 (912) 345-67-89" }
        tap(cabinet, "Become a refueller")

        // The offer's page is the server's, asked for with the user's token; reaching its end reloads the cabinet.
        lateinit var page: ActionWebView
        // Polls the fragment list until the offer fragment's root is an ActionWebView, capturing
        // it for the checks below.
        waitFor(10_000) {
            (cabinet.supportFragmentManager.fragments.filterIsInstance<RefuellerAcceptOfferFragment>().singleOrNull()?.view as? ActionWebView)
                ?.also { page = it } != null
        }
        val web = shadowOf(page.webView)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith(server.url) && "/refueller/register?theme=" in web.lastLoadedUrl)
        assertEquals(app.token, web.lastAdditionalHttpHeaders["X-Oauth-Token"])
        // Put before the page reports its end, so the reload fetches the accepted profile with its
        // three landings.
        server.putRefueller(app.token, JsonParser.parseString(
            """{"balance": 1500.5, "phone": "9123456789", "enable": true, "acceptedOffer": true,
                "landings": [{"landings": [{"typeId": "balance", "title": "Balance"}, {"typeId": "landing", "title": "Rules", "url": "/refueller/rules"},
                    {"typeId": "chat", "title": "Refuellers' chat", "chatId": "refuellers"}]}]}"""
        ).asJsonObject)
        // The shadow web view loads nothing, so the client callback is invoked directly with the
        // completion URL.
        web.webViewClient.onPageStarted(page.webView, server.url + "refueller/complete", null)
        // Back leaves the offer page so the reloaded landing list is shown.
        cabinet.onBackPressed()
        tap(cabinet, "Balance")

        waitFor(10_000) {
            val balance = cabinet.supportFragmentManager.fragments.filterIsInstance<RefuellerBalanceFragment>().singleOrNull()?.view
            // The 1500.5 balance must appear as "1 500.5 ₽" and the 150.0 amount as "150 ₽".
            balance != null && texts(laidOut(balance.findViewById(R.id.recyclerView))).containsAll(listOf("1 500.5 ₽", "Tips for order 42", "150 ₽"))
        }

        // The chat landing opens the messenger's chat with what the messenger server holds, signed in as the app's user.
        messenger.addGroupChat("refuellers", "Refuellers", app.uid.toString(), "2")
        messenger.postMessage("refuellers", "2", "Your shift starts at 8")
        cabinet.onBackPressed()
        tap(cabinet, "Refuellers' chat")
        waitFor(10_000) {
            cabinet.findViewById<RecyclerView>(R.id.chat_timeline_recycler)?.let { "Your shift starts at 8" in texts(laidOut(it)) } == true
        }
    }

    /** Taps the landing titled [title] once the cabinet lists it. */
    private fun tap(cabinet: RefuellerActivity, title: String) {
        // Looked up anew on each call because the list may be rebound between polls; the first
        // child whose texts contain the title wins.
        fun row() = cabinet.findViewById<RecyclerView>(R.id.recyclerView)?.let(::laidOut)
            ?.let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { title in texts(it) } }
        waitFor(10_000) { row() != null }
        row()!!.performClick()
    }

    /**
     * A tall, exact 1080x4000 size makes the list bind enough rows for all its landings to exist
     * as children.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * Depth-first: any TextView subclass yields its own text and is not descended into, groups
     * yield their children's texts, other views yield nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
