package com.yandex.payment.sdk

import analytics.CardNumberAnalytics
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.GooglePayToken
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.OrderInfo
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentMethodsFilter
import com.yandex.payment.sdk.core.data.PaymentResult
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.data.PaymentToken
import com.yandex.payment.sdk.model.data.AdditionalSettings
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import com.yandex.payment.sdk.ui.payment.PaymentActivity
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import flutter.callFromDart
import io.flutter.embedding.engine.FlutterEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import paymentserver.PaymentServer
import ru.yandex.mobile.gasstations.R
import ru.yandex.yx_payment.YxPaymentPlugin
import ru.yandex.yx_payment.ui.YxPaymentActivity

/** The payment SDK's screens against the payment backend stand-in, started from PaymentKit's intents. */
@RunWith(RobolectricTestRunner::class)
class PaymentKitTest {

    private lateinit var server: PaymentServer
    private lateinit var kit: PaymentKit

    @Before
    fun setUp() {
        server = PaymentServer().start()
        System.setProperty("payment.backend.url", server.url)
        kit = PaymentFactory.Builder()
            .context(RuntimeEnvironment.getApplication())
            .environment(PaymentSdkEnvironment.LOCALTESTING)
            .build()
            .createPaymentKit(
                Payer(TOKEN, null, "1", null, null, null),
                Merchant("service"),
                AdditionalSettings.Builder().setPaymentMethodsFilter(PaymentMethodsFilter(isSBPAvailable = true)).build(),
            )
        kit.clearSession()
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("payment.backend.url")
    }

    @Test
    fun bindingACardFromTheFlutterBridgePassesThe3dsPageAndAnswersTheBoundCard() {
        val app = RuntimeEnvironment.getApplication()
        val engine = FlutterEngine(app).apply { plugins.add(YxPaymentPlugin()) }
        engine.callFromDart("yx_payment", "initialize", """{"environment": "localtesting", "oauthToken": "$TOKEN", "uid": "1", "serviceToken": "service"}""")
        val answer = engine.callFromDart("yx_payment", "bindCard")
        shadowOf(Looper.getMainLooper()).idle()
        val host = Robolectric.buildActivity(YxPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val screen = shadowOf(host).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(BindCardActivity::class.java, screen).setup().get()
        val button = activity.findViewById<Button>(R.id.paymentsdk_bind_button)
        val numbers = mutableListOf<String>()
        CardNumberAnalytics.reporter.numbers.addObserver { numbers += it }
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        assertEquals(listOf("4111111111111111"), numbers)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.paymentsdk_prebuilt_cvn_input).visibility)
        // An expiry erased to empty goes back to the number.
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("1")
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.field(R.id.paymentsdk_prebuilt_card_number_input).hasFocus())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paymentsdk_prebuilt_cvn_input).visibility)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        button.performClick()

        val page = { activity.findViewById<WebView>(R.id.paymentsdk_webView3ds)?.let { shadowOf(it).lastLoadedUrl } }
        await { page() != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.paymentsdk_webViewContainer).visibility)
        server.confirm3ds(page()!!)
        await { activity.isFinishing }

        shadowOf(host).receiveResult(screen, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val card = (answer.value as Map<*, *>)["card"] as Map<*, *>
        assertEquals(server.cardsOf(TOKEN).single().id, card["id"])
        assertEquals("411111******1111", card["maskedPan"])
    }

    @Test
    fun a3dsPageLeftUnconfirmedIsTakenDownWhenTheVerificationTimesOut() {
        val activity = Robolectric.buildActivity(BindCardActivity::class.java, kit.createBindCardIntent(BindCardActivity::class.java)).setup().get()
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        activity.findViewById<Button>(R.id.paymentsdk_bind_button).performClick()
        val page = { activity.findViewById<WebView>(R.id.paymentsdk_webView3ds) }
        await { page()?.isShown == true }

        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        await { activity.isFinishing }
        assertFalse(page()!!.isShown)
        assertEquals("Polling timed out", shadowOf(activity).resultIntent.getParcelableExtra<PaymentKitError>("ERROR")!!.message)
        assertTrue(server.cardsOf(TOKEN).isEmpty())
    }

    @Test
    fun anInvalidCardIsNotSent() {
        val activity = Robolectric.buildActivity(BindCardActivity::class.java, kit.createBindCardIntent(BindCardActivity::class.java)).setup().get()
        val button = activity.findViewById<Button>(R.id.paymentsdk_bind_button)
        val error = activity.findViewById<TextView>(R.id.paymentsdk_prebuilt_error_text)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1112")
        assertEquals(activity.getString(R.string.paymentsdk_prebuilt_wrong_card_number_try_again_message), error.text)
        assertFalse(button.isEnabled)

        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("3782 822463 10005")
        assertEquals(View.GONE, error.visibility)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("01/20")
        assertEquals(activity.getString(R.string.paymentsdk_prebuilt_wrong_date_try_again_message), error.text)
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("1234")
        assertEquals(activity.getString(R.string.paymentsdk_prebuilt_wrong_date_try_again_message), error.text)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("01/39")
        assertEquals(View.GONE, error.visibility)
        assertTrue(button.isEnabled)
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        assertFalse(button.isEnabled)
        // Going back to the number hides expiry and code again.
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paymentsdk_prebuilt_cvn_input).visibility)
        assertFalse(button.isEnabled)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun leavingTheCardFormAsksFirstAndThenCancels() {
        val activity = Robolectric.buildActivity(BindCardActivity::class.java, kit.createBindCardIntent(BindCardActivity::class.java)).setup().get()
        val exit = activity.findViewById<Button>(R.id.paymentsdk_header_exit)
        exit.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        exit.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun theAppsDismissClosesAScreenNotStartedAndItsWindowIsSecureWhileShown() {
        val activity = Robolectric.buildActivity(BindCardActivity::class.java, kit.createBindCardIntent(BindCardActivity::class.java)).setup().get()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("com.yandex.payment.sdk.ui.ui.notification.DISMISS_PAYMENT_INTERFACE"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("NOT_STARTED", shadowOf(activity).resultIntent.getStringExtra("CODE"))
    }

    /** The text box of a card form field. */
    private fun Activity.field(id: Int) = findViewById<ViewGroup>(id).getChildAt(0) as EditText

    @Test
    fun aBindingTheBackendRefusesFailsTheScreenWithItsError() {
        val activity = Robolectric.buildActivity(BindCardActivity::class.java, anonymousKit().createBindCardIntent(BindCardActivity::class.java)).setup().get()
        val button = activity.findViewById<Button>(R.id.paymentsdk_bind_button)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        button.performClick()

        await { activity.isFinishing }
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals("OAuth token is missing", shadowOf(activity).resultIntent.getParcelableExtra<PaymentKitError>("ERROR")!!.message)
        assertTrue(server.cardsOf(TOKEN).isEmpty())
    }

    @Test
    fun theMethodListOfAPayerWithoutAccountFailsWithTheMobileBackendsAuthorizationError() {
        val activity = Robolectric.buildActivity(PreselectActivity::class.java, anonymousKit().createPreselectIntent(PreselectActivity::class.java)).setup().get()
        await { activity.isFinishing }
        val error = shadowOf(activity).resultIntent.getParcelableExtra<PaymentKitError>("ERROR")!!
        assertEquals(PaymentKitError.Kind.authorization, error.kind)
        assertEquals(PaymentKitError.Trigger.mobile_backend, error.trigger)
        assertEquals("401", error.code)
        assertEquals("OAuth token is missing", error.message)
    }

    private fun anonymousKit() = PaymentFactory.Builder().context(RuntimeEnvironment.getApplication()).environment(PaymentSdkEnvironment.LOCALTESTING).build()
        .createPaymentKit(Payer(null, null, null, null, null, null), Merchant("service"))

    @Test
    fun unbindingRemovesTheCardAndAnUnknownCardFails() {
        val card = server.putCard(TOKEN, "5555555555554444", "1", "2040")
        val unbind = Robolectric.buildActivity(BindCardActivity::class.java, kit.createUnbindCardIntent(card.id)).setup().get()
        await { unbind.isFinishing }
        assertEquals(card.id, shadowOf(unbind).resultIntent.getParcelableExtra<BoundCard>("DATA")!!.id)
        assertTrue(server.cardsOf(TOKEN).isEmpty())

        val again = Robolectric.buildActivity(BindCardActivity::class.java, kit.createUnbindCardIntent(card.id)).setup().get()
        await { again.isFinishing }
        assertEquals(1, shadowOf(again).resultCode)
        assertEquals(PaymentKitError.Kind.unknown, shadowOf(again).resultIntent.getParcelableExtra<PaymentKitError>("ERROR")!!.kind)
    }

    @Test
    fun preselectAnswersTheChosenCard() {
        val card = server.putCard(TOKEN, "5555555555554444", "1", "2040")
        val activity = Robolectric.buildActivity(PreselectActivity::class.java, kit.createPreselectIntent(PreselectActivity::class.java)).setup().get()
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        await { methods.childCount == 2 }
        methods.getChildAt(0).performClick()

        val chosen = shadowOf(activity).resultIntent.getParcelableExtra<PaymentMethod>("DATA") as PaymentMethod.Card
        assertEquals(card.id, chosen.id.value)
    }

    @Test
    fun aCardAddedInPreselectIsBoundAndListed() {
        val activity = Robolectric.buildActivity(PreselectActivity::class.java, kit.createPreselectIntent(PreselectActivity::class.java)).setup().get()
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        await { methods.childCount == 1 }
        activity.findViewById<Button>(R.id.paymentsdk_add_card).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pay = activity.findViewById<Button>(R.id.paymentsdk_pay_button)
        assertFalse(pay.isEnabled)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("5555 5555 5555 4444")
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        assertTrue(pay.isEnabled)
        pay.performClick()

        val page = { activity.findViewById<WebView>(R.id.paymentsdk_webView3ds)?.let { shadowOf(it).lastLoadedUrl } }
        await { page() != null }
        server.confirm3ds(page()!!)
        await { methods.childCount == 2 && methods.isShown }
        assertEquals("5555555555554444", server.cardsOf(TOKEN).single().number)
    }

    @Test
    fun payingATokenWithABoundCardPassesThe3dsPageTheBankAsksForAndEndsOnTheResult() {
        server.putCard(TOKEN, "5555555555554444", "1", "2040", enrolled3ds = true)
        val token = server.createPayment("120.50", "RUB")
        val activity = payWithTheFirstMethod(token)
        assertEquals("120.50 RUB", activity.findViewById<TextView>(R.id.paymentsdk_title).text)

        val page = { activity.findViewById<WebView>(R.id.paymentsdk_webView3ds)?.let { shadowOf(it).lastLoadedUrl } }
        val pageView = { activity.findViewById<View>(R.id.paymentsdk_webViewContainer) }
        await { page() != null && pageView().isShown }
        server.confirm3ds(page()!!)
        server.settle(token, paid = true)
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.toString() == activity.getString(R.string.paymentsdk_payment_success) }
        assertEquals("success", server.payments[token]!!.status)
        assertFalse(pageView().isShown)
        activity.findViewById<Button>(R.id.paymentsdk_close).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aBoundSbpTokenPaysTheOrderOnceTheBankPaysIt() {
        val sbpToken = server.putSbpToken(TOKEN)
        val token = server.createPayment("15.00", "RUB")
        val activity = payWithTheFirstMethod(token)

        settleWhenAsked(token, paid = true)
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.toString() == activity.getString(R.string.paymentsdk_payment_success) }
        assertEquals(sbpToken, server.payments[token]!!.method)
    }

    @Test
    fun aPaymentTheBankDeclinesEndsOnTheError() {
        server.putSbpToken(TOKEN)
        val token = server.createPayment("15.00", "RUB")
        val activity = payWithTheFirstMethod(token)

        settleWhenAsked(token, paid = false)
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.startsWith(activity.getString(R.string.paymentsdk_error_title)) }
    }

    /** What the bank does once the payment [token] is asked of it. */
    private fun settleWhenAsked(token: String, paid: Boolean) {
        await { server.payments[token]!!.status == "wait_for_notification" }
        server.settle(token, paid)
    }

    /** Opens the payment of [token] for an order and pays with the first of the payer's three methods. */
    private fun payWithTheFirstMethod(token: String): PaymentActivity {
        val activity = Robolectric.buildActivity(
            PaymentActivity::class.java,
            kit.createTokenPaymentIntent(PaymentToken(token), OrderInfo("order", null)),
        ).setup().get()
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        await { methods.childCount == 3 }
        methods.getChildAt(0).performClick()
        return activity
    }

    @Test
    fun payingATokenWithANewCardBindsItWhenAsked() {
        val token = server.createPayment("99.00", "RUB")
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, kit.createTokenPaymentIntent(PaymentToken(token), null)).setup().get()
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        await { methods.childCount == 2 }
        methods.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pay = activity.findViewById<Button>(R.id.paymentsdk_pay_button)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("5555 5555 5555 4444")
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        activity.findViewById<CheckBox>(R.id.paymentsdk_save_checkbox).isChecked = true
        pay.performClick()

        settleWhenAsked(token, paid = true)
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.toString() == activity.getString(R.string.paymentsdk_payment_success) }
        assertEquals("5555555555554444", server.cardsOf(TOKEN).single().number)
    }

    private fun installBankApp() {
        server.addBank(PaymentServer.Bank("Other bank", "com.example.other", "bank2"))
        server.addBank(PaymentServer.Bank("My bank", "com.example.bank", "bank1"))
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = "com.example.bank.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.bank.app" }
        })
        packages.addResolveInfoForIntent(
            Intent().setPackage("com.example.bank.app").addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.bank.app"; name = "Main"; nonLocalizedLabel = "My bank" } },
        )
    }

    @Test
    fun aFastPaymentOpensTheInstalledBankAppAndWaitsForTheBank() {
        installBankApp()
        val token = server.createPayment("10.00", "RUB")
        val activity = Robolectric.buildActivity(
            PaymentActivity::class.java,
            kit.createSbpPaymentIntent(PaymentToken(token), null),
        ).setup().get()
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        await { methods.childCount == 1 }
        assertEquals("My bank", (methods.getChildAt(0) as Button).text)
        methods.getChildAt(0).performClick()

        val bankApp: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.bank.app", bankApp.`package`)
        assertEquals("bank1", bankApp.data!!.scheme)
        server.confirmSbp(bankApp.data.toString())
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.toString() == activity.getString(R.string.paymentsdk_payment_success) }
    }

    @Test
    fun anSbpTokenIsBoundFromTheBanksRedirectOnceTheBankConfirmsIt() {
        installBankApp()
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, kit.createRedirectIntent("https://bank.example/sbp")).setup().get()
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        await { methods.childCount == 1 }
        methods.getChildAt(0).performClick()
        server.confirmSbp(shadowOf(activity).nextStartedActivity.data.toString())
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.toString() == activity.getString(R.string.paymentsdk_payment_success) }
        assertEquals(1, server.sbpTokensOf(TOKEN).size)
    }

    @Test
    fun aGooglePayTokenIsBoundForTheOrder() {
        server.issueGooglePayToken("gpay")
        val result = kit.bindGooglePayToken(GooglePayToken("gpay"), "order") as PaymentResult.Success
        assertEquals("gpay", server.googlePayTokens[result.value.token])
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private companion object {
        const val TOKEN = "oauth-1"
    }
}
