package ru.elranor.android.sdk.navigator

import actions.ActionService
import android.app.Application
import android.content.Intent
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import paymentserver.PaymentServer
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletActivity
import ru.yandex.mobile.gasstations.R

/**
 * The wallet's "add card" row (the server's card binding action) opens the payment SDK's card binding for the signed-in
 * user; the card bound there comes back to the wallet as BIND_CARD_RESULT.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WalletBindCardTest {

    private val server = startSdkOnTwoFuelStation(7L).apply {
        putWalletAction(JsonObject().apply {
            addProperty("title", "Add card")
            addProperty("value", "")
            addProperty("description", "")
            addProperty("actionUrl", ActionService.BIND_CARD_ACTION)
        })
    }

    private val payments = PaymentServer().start().also { System.setProperty("payment.backend.url", it.url) }

    @After
    fun tearDown() {
        closeSdkServer(server)
        payments.close()
        System.clearProperty("payment.backend.url")
    }

    @Test
    fun theAddCardRowOpensCardBindingForTheSignedInUserAndTheBoundCardComesBack() {
        val activity = Robolectric.buildActivity(
            WalletActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WalletActivity::class.java)
        ).setup().get()
        val addCard = {
            activity.findViewById<RecyclerView>(R.id.listview).let { rv ->
                rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                (0 until rv.childCount).map { rv.getChildAt(it) }
                    .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == "Add card" }
            }
        }
        waitFor { addCard() != null }
        addCard()!!.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BindCardActivity::class.java.name, started.component?.className)
        assertEquals("token-7", started.getParcelableExtra<Payer>("com.yandex.payment.sdk.ui.network.extra.PAYER_DATA")?.oauthToken)
        val binding = Robolectric.buildActivity(BindCardActivity::class.java, started).setup().get()
        var bound: Any? = null
        TankerSdk.addResultListener("BIND_CARD_RESULT") { bound = it }
        val field = { id: Int -> binding.findViewById<ViewGroup>(id).getChildAt(0) as EditText }
        field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        binding.findViewById<View>(R.id.paymentsdk_bind_button).performClick()
        val page = { binding.findViewById<WebView>(R.id.paymentsdk_webView3ds)?.let { shadowOf(it).lastLoadedUrl } }
        waitFor(10_000) { page() != null }
        payments.confirm3ds(page()!!)
        waitFor(10_000) { bound != null }
        assertEquals(payments.cardsOf("token-7").single().id, bound)
    }
}

