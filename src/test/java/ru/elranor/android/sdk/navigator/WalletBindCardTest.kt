/*
 * Follows one card binding from the wallet into the payment SDK and back. The fields start a local
 * PaymentServer, publish its address in a system property, sign in, and give the station a wallet
 * action whose actionUrl is the binding action. The test taps that row, checks the Payer handed to
 * BindCardActivity, fills the card form, confirms the 3-D Secure page on the payment server, and
 * waits for the bound card's id under BIND_CARD_RESULT. tearDown closes both servers and clears
 * the property so later tests do not see it.
 */
package ru.elranor.android.sdk.navigator

import actions.ActionService
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paymentserver.PaymentServer
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletActivity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.openFromTheMenu

/**
 * The "add card" row (the server's card binding action) of the wallet that the side menu opens: it opens the payment SDK's
 * card binding for the signed-in user; the card bound there comes back to the wallet as BIND_CARD_RESULT, and the open wallet lists it.
 */
@RunWith(RobolectricTestRunner::class)
class WalletBindCardTest {

    /**
     * Kotlin runs property initializers in declaration order, so the property holds the server's
     * address before SignedInApp is built on the next line.
     */
    private val payments = PaymentServer().start().also { System.setProperty("payment.backend.url", it.url) }
    private val signedIn = SignedInApp()
    private val server = signedIn.station.apply {
        paymentBackend = payments
        putWalletAction(JsonObject().apply {
            addProperty("title", "Add card")
            addProperty("value", "")
            addProperty("description", "")
            addProperty("actionUrl", ActionService.BIND_CARD_ACTION)
        })
    }

    @After
    fun tearDown() {
        signedIn.close()
        payments.close()
        System.clearProperty("payment.backend.url")
    }

    @Test
    fun theAddCardRowOpensCardBindingForTheSignedInUserAndTheOpenWalletListsTheBoundCard() {
        val wallet = openFromTheMenu(R.id.side_menu_payment, WalletActivity::class.java)
        val activity = Robolectric.buildActivity(WalletActivity::class.java, wallet).setup().get()
        // Lays the list out before reading it, because a RecyclerView creates its row views only
        // in a layout pass; returns the row titled "Add card", or null until it is listed.
        val addCard = {
            activity.findViewById<RecyclerView>(R.id.listview).let { rv ->
                rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                (0 until rv.childCount).map { rv.getChildAt(it) }
                    .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == "Add card" }
            }
        }
        waitFor { addCard() != null }
        addCard()!!.performClick()
        val started = nextStarted(BindCardActivity::class.java)
        // The binding screen must receive the signed-in user's token as the Payer's oauthToken.
        assertEquals(signedIn.token, started.getParcelableExtra<Payer>("com.yandex.payment.sdk.ui.network.extra.PAYER_DATA")?.oauthToken)
        val binding = Robolectric.buildActivity(BindCardActivity::class.java, started).setup().get()
        var bound: Any? = null
        // Registered before the form is submitted, so the result sent when binding ends is caught.
        TankerSdk.addResultListener("BIND_CARD_RESULT") { bound = it }
        // Each input id names a container whose first child is the EditText.
        val field = { id: Int -> binding.findViewById<ViewGroup>(id).getChildAt(0) as EditText }
        field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        binding.findViewById<View>(R.id.paymentsdk_bind_button).performClick()
        // Returns the URL last loaded in the 3-D Secure web view, or null while that view is not
        // present.
        val page = { binding.findViewById<WebView>(R.id.paymentsdk_webView3ds)?.let { shadowOf(it).lastLoadedUrl } }
        waitFor(10_000) { page() != null }
        // The payment server confirms the challenge for that page, which lets the binding go on.
        payments.confirm3ds(page()!!)
        waitFor(10_000) { bound != null }
        // The value handed back is the id of the single card the payment server now holds for this
        // token.
        assertEquals(payments.cardsOf(signedIn.token).single().id, bound)

        // The open wallet, back from the binding, lists the card bound.
        val pans = {
            activity.findViewById<RecyclerView>(R.id.listview).let { rv ->
                rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.card_pan)?.text?.toString() }
            }
        }
        // The card number ending in 1111 is listed as "VISA • 1111".
        waitFor { pans() == listOf("VISA • 1111") }
    }
}

