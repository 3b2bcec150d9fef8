/*
 * Checks WalletActivity against the station server of SignedInApp, which every test starts with
 * four cards: three for the signed-in token, one of them flagged isRemoved, and one for another
 * token. The tests read the list by forcing a measure and layout pass and keeping the rows that
 * have a card_pan view. They then assert which cards are listed, selected or removable and which
 * requests reached the server. A second activity built from the same intent shows what the server
 * kept. Other tests add a bank card whose subtitle takes its balance from a local BankServer, a
 * card with a sale badge, and a wallet opened for the bank.
 */
package ru.elranor.android.sdk.navigator

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import bankserver.BankServer
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletActivity
import ru.elranor.bank.data.startBank
import ru.elranor.bank.ui.YandexBankSdkActivity
import ru.elranor.ui.TankerToolbar
import sdkenvironment.SdkEnvironment
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.openFromTheMenu
import screens.WalletScreen

/** The wallet that the side menu opens: it lists the user's cards from the server, a tap selects one there, and edit mode removes one. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    private val signedIn = SignedInApp()
    private val server = signedIn.station.apply {
        // Each card's name is its full number; the list shows the brand and the last four digits.
        putCard(signedIn.token, JsonParser.parseString("""{"id": "c1", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        putCard(signedIn.token, JsonParser.parseString("""{"id": "c2", "type": "Yandex", "name": "5500000000000004"}""").asJsonObject)
        putCard(signedIn.token, JsonParser.parseString("""{"id": "c4", "type": "Yandex", "name": "2200000000000053", "isRemoved": true}""").asJsonObject)
        // This card belongs to another token, so it must not appear in the signed-in user's
        // wallet.
        putCard("token-8", JsonParser.parseString("""{"id": "c3", "type": "Yandex", "name": "4000000000000002"}""").asJsonObject)
    }

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun theWalletListsTheUsersCardsAndSelectsTheTappedOne() {
        val intent = openFromTheMenu(R.id.side_menu_payment, WalletActivity::class.java)
        val activity = Robolectric.buildActivity(WalletActivity::class.java, intent).setup().get()
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000×2000 layout gives the list room, so
        // its rows are created and childCount counts them.
        val list = { activity.findViewById<RecyclerView>(R.id.listview).also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) } }
        val cards = {
            list().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
                .filter { it.findViewById<TextView>(R.id.card_pan) != null }
        }
        waitFor { cards().isNotEmpty() }
        // c4 is listed even though the server flags it isRemoved, while c3 of token-8 is not; the
        // rows follow the order in which the cards were put.
        assertEquals(listOf("VISA • 1111", "MasterCard • 0004", "Mir • 0053"), cards().map { it.findViewById<TextView>(R.id.card_pan).text.toString() })
        // No card is selected before a tap.
        assertEquals(listOf(false, false, false), cards().map { it.isSelected })

        cards()[1].performClick()
        // The open wallet marks the tapped card.
        waitFor { cards().map { it.isSelected } == listOf(false, true, false) }
        // The tap reaches the server as a select request.
        assert("POST /api/payments/select" in server.requests)
        // The wallet opened again shows the card that the server now keeps as selected.
        val again = Robolectric.buildActivity(WalletActivity::class.java, intent).setup().get()
        val rv = { again.findViewById<RecyclerView>(R.id.listview).also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) } }
        val selected = { rv().let { r -> (0 until r.childCount).map { r.getChildAt(it) } }.filter { it.isSelected }
            .map { it.findViewById<TextView>(R.id.card_pan).text.toString() } }
        // The reopened wallet loads its list again, so this waits until some row is selected.
        waitFor { selected().isNotEmpty() }
        assertEquals(listOf("MasterCard • 0004"), selected())
    }

    @Test
    fun inEditModeOnlyARemovableCardIsOfferedForRemovalAndRemovingItDeletesItOnTheServer() {
        // A plain intent to the activity, not the menu's, opens the wallet for this test.
        val intent = Intent(RuntimeEnvironment.getApplication(), WalletActivity::class.java)
        val activity = Robolectric.buildActivity(WalletActivity::class.java, intent).setup().get()
        val rows = {
            activity.findViewById<RecyclerView>(R.id.listview).let { rv ->
                rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.card_pan) != null }
            }
        }
        waitFor { rows().size == 3 }
        val toolbar = activity.findViewById<TankerToolbar>(R.id.tankerToolbar)
        // Triggers the toolbar's edit item as a menu tap would, switching the list into edit mode.
        toolbar.onMenuClick(toolbar.menu.findItem(R.id.edit))
        val removable = { rows().map { it.findViewById<View>(R.id.removeButton).visibility == View.VISIBLE } }
        waitFor { removable().any { it } }
        // Only the third card, c4, shows its remove button.
        assertEquals(listOf(false, false, true), removable())

        rows()[2].findViewById<View>(R.id.removeButton).performClick()
        // The open wallet drops the removed card.
        waitFor { rows().size == 2 }
        // The removal reaches the server as a DELETE request, and the reopened wallet below lists
        // only the first two cards.
        assert("DELETE /api/payments" in server.requests)
        val again = Robolectric.buildActivity(WalletActivity::class.java, intent).setup().get()
        val pans = {
            again.findViewById<RecyclerView>(R.id.listview).let { rv ->
                rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.card_pan)?.text?.toString() }
            }
        }
        waitFor { pans().isNotEmpty() }
        assertEquals(listOf("VISA • 1111", "MasterCard • 0004"), pans())
    }

    @Test
    fun theBankCardOfTheWalletShowsItsBalanceFromTheBank() {
        val bank = BankServer.start()
        try {
            startBank(bank)
            // This deposit of 320.00 for the signed-in uid is the balance that the bank card's
            // subtitle is expected to show.
            bank.deposit(signedIn.uid, BigDecimal("320.00"))
            // The {balance} placeholder in subscription is expected to be filled with the bank
            // balance, giving a subtitle that starts with "Balance 320".
            server.putCard(signedIn.token, JsonParser.parseString("""{"id": "yb", "type": "Yandex", "name": "2200000000000012", "subscription": "Balance {balance}"}""").asJsonObject)
            // Links the bank entry to card yb through cardId.
            server.putYandexBank(signedIn.token, JsonParser.parseString("""{"cardId": "yb", "title": "Bank"}""").asJsonObject)
            val activity = Robolectric.buildActivity(WalletActivity::class.java, openFromTheMenu(R.id.side_menu_payment, WalletActivity::class.java)).setup().get()
            val balance = {
                cardRow(activity, "0012")?.findViewById<TextView>(R.id.subscription)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
            }
            waitFor { balance()?.startsWith("Balance 320") == true }
        } finally {
            // Cleared in finally so that later tests do not inherit the base address, even when
            // the wait fails.
            System.clearProperty(SdkEnvironment.BASE_URL_PROPERTY)
            bank.close()
        }
    }

    /** A card's sale badge whose gradient holds a color that cannot be read still shows, on the default background. */
    @Test
    fun aBadgeWithAnUnreadableGradientColorStillShowsItsText() {
        server.putCard(signedIn.token, JsonParser.parseString("""{"id": "c5", "type": "Yandex", "name": "4000000000000010",
            "badge": {"text": "-5%", "direction": "left_to_right", "gradientColors": ["#FF0000", "#F00"]}}""").asJsonObject)
        val activity = Robolectric.buildActivity(WalletActivity::class.java, openFromTheMenu(R.id.side_menu_payment, WalletActivity::class.java)).setup().get()
        val badge = { cardRow(activity, "0010")?.findViewById<TextView>(R.id.saleBadgeView) }
        waitFor { badge()?.visibility == View.VISIBLE }
        assertEquals("-5%", badge()!!.text.toString())
    }

    /** The wallet list's row of the card whose number ends in [panEnd], laid out afresh, if it is listed. */
    private fun cardRow(activity: WalletActivity, panEnd: String): View? =
        activity.findViewById<RecyclerView>(R.id.listview).let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.card_pan)?.text?.endsWith(panEnd) == true }
        }

    @Test
    fun theWalletOpenedForTheBankOpensTheBanksCardFlowOnceLoaded() {
        // The bank entry carries no cardId here.
        server.putYandexBank(signedIn.token, JsonParser.parseString("""{"title": "Bank"}""").asJsonObject)
        // WalletScreen("ya_bank") builds the intent that opens the wallet for the bank.
        Robolectric.buildActivity(WalletActivity::class.java, WalletScreen("ya_bank").createIntent(RuntimeEnvironment.getApplication())).setup()
        // Expects the bank SDK activity to be started once the wallet has loaded.
        nextStarted(YandexBankSdkActivity::class.java)
    }
}
