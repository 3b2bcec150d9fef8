/*
 * Opens the payment kit's screens the way the app does, against a local payment server and sign-in
 * server. setUp starts both servers and publishes their URLs as system properties before any
 * screen opens; tearDown closes them and clears the properties. Opened calls the Flutter engine's
 * yx_payment channel. It takes the host activity the call started from the application, and the
 * kit screen the host started for a result. Tests fill card fields, poll with await, and hand
 * screen results back to the host by hand. The card-choice tests reach the kit through the app's
 * payment-methods facade instead.
 */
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.blockingResult
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import com.yandex.payment.sdk.ui.payment.PaymentActivity
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.data.pay.selectPaymentMethod
import com.yandex.plus.home.common.PlusContentProvider
import com.yandex.xplat.common.MapJsonItem
import com.yandex.xplat.common.Promise
import com.yandex.xplat.payment.sdk.BindSbpTokenResponseFromJsonItem
import dependencies.AppDependencies
import di.AppComponentImpl
import flutter.Answer
import flutter.callFromDart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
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
import paymentmethods.PaymentMethodsOptions
import paymentserver.PaymentServer
import results.BlockingResult
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.signInThroughTheApp
import ru.yandex.yx_payment.ui.YxPaymentActivity
import signinserver.SignInServer

/**
 * The payment SDK's screens as the app opens them: the app's Flutter engine's payment channel (yx_payment) sets the
 * kit up for the payer and opens its screens, against the payment backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentKitTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The cast to the implementation gives access to the Flutter module and the facade and account
     * members used below.
     */
    private val component = AppDependencies.appComponent() as AppComponentImpl
    /**
     * Fails every test if the app component holds no Flutter engine.
     */
    private val engine = component.flutterModule().engine!!
    private lateinit var server: PaymentServer
    private lateinit var signInServer: SignInServer

    @Before
    fun setUp() {
        // Fresh servers for each test, so cards, payments and recorded requests start empty.
        server = PaymentServer().start()
        signInServer = SignInServer.start()
        System.setProperty("payment.backend.url", server.url)
        System.setProperty("passport.backend.url", signInServer.url)
    }

    @After
    fun tearDown() {
        server.close()
        signInServer.close()
        System.clearProperty("payment.backend.url")
        System.clearProperty("passport.backend.url")
    }

    /** The channel's [method] for the payer of [oauthToken]: the call's pending answer, and the kit's screen that it opened. */
    private inner class Opened(method: String, arguments: Any? = null, oauthToken: String? = TOKEN) {
        val answer: Answer
        val host: YxPaymentActivity
        val screen: Intent

        init {
            // The token is quoted here and written unquoted below: "oauth-1" becomes
            // "\"oauth-1\"", and null becomes the bare text null, so the payer goes as JSON null.
            val payer = oauthToken?.let { "\"$it\"" }
            engine.callFromDart("yx_payment", "initialize", """{"environment": "localtesting", "oauthToken": $payer, "uid": "1", "serviceToken": "service"}""")
            // The answer stays pending until the host receives the screen's result.
            answer = engine.callFromDart("yx_payment", method, arguments)
            // Idling lets the channel's call start the host activity before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            host = Robolectric.buildActivity(YxPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            // Kept so that a test can deliver the screen's result back against this same intent.
            screen = shadowOf(host).nextStartedActivityForResult.intent
        }

        /**
         * Starts the given kit activity from the screen intent the host requested.
         */
        fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type, screen).setup().get()
    }

    private fun bindingScreen(oauthToken: String? = TOKEN) = Opened("bindCard", oauthToken = oauthToken).start(BindCardActivity::class.java)

    @Test
    fun bindingACardFromTheFlutterBridgePassesThe3dsPageAndAnswersTheBoundCard() {
        val binding = Opened("bindCard")
        val activity = binding.start(BindCardActivity::class.java)
        val button = activity.findViewById<Button>(R.id.paymentsdk_bind_button)
        val numbers = mutableListOf<String>()
        // The reporter gets the typed number with its spaces removed, "4111 1111 1111 1111" giving
        // "4111111111111111", exactly once.
        CardNumberAnalytics.reporter.numbers.addObserver { numbers += it }
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        assertEquals(listOf("4111111111111111"), numbers)
        // Moving on from a complete number reveals the code field.
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.paymentsdk_prebuilt_cvn_input).visibility)
        // An expiry erased to empty goes back to the number.
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("1")
        // Erasing the expiry to empty moves focus back to the number, and the code field hides
        // again.
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.field(R.id.paymentsdk_prebuilt_card_number_input).hasFocus())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paymentsdk_prebuilt_cvn_input).visibility)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        button.performClick()

        // Null until the 3-D Secure web view exists and has loaded a URL.
        val page = { activity.findViewById<WebView>(R.id.paymentsdk_webView3ds)?.let { shadowOf(it).lastLoadedUrl } }
        await { page() != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.paymentsdk_webViewContainer).visibility)
        // The server confirms the verification for the URL the page loaded.
        server.confirm3ds(page()!!)
        await { activity.isFinishing }

        // Only after the host gets the result does the channel's pending answer resolve.
        shadowOf(binding.host).receiveResult(binding.screen, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val card = (binding.answer.value as Map<*, *>)["card"] as Map<*, *>
        assertEquals(server.cardsOf(TOKEN).single().id, card["id"])
        // The answer names the card the server now holds for TOKEN, masked to its first six and
        // last four digits.
        assertEquals("411111******1111", card["maskedPan"])
    }

    @Test
    fun a3dsPageLeftUnconfirmedIsTakenDownWhenTheVerificationTimesOut() {
        val activity = bindingScreen()
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        activity.findViewById<Button>(R.id.paymentsdk_bind_button).performClick()
        val page = { activity.findViewById<WebView>(R.id.paymentsdk_webView3ds) }
        await { page()?.isShown == true }

        // Moving the clock three minutes ahead passes the verification's deadline while the page
        // is still unconfirmed.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        await { activity.isFinishing }
        assertFalse(page()!!.isShown)
        // The page is taken down, the screen ends with this error, and no card is bound.
        assertEquals("Polling timed out", shadowOf(activity).resultIntent.getParcelableExtra<PaymentKitError>("ERROR")!!.message)
        assertTrue(server.cardsOf(TOKEN).isEmpty())
    }

    @Test
    fun anInvalidCardIsNotSent() {
        val activity = bindingScreen()
        val button = activity.findViewById<Button>(R.id.paymentsdk_bind_button)
        val error = activity.findViewById<TextView>(R.id.paymentsdk_prebuilt_error_text)
        // A number one digit off the valid number above is flagged at once, and the button stays
        // disabled.
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1112")
        assertEquals(activity.getString(R.string.paymentsdk_prebuilt_wrong_card_number_try_again_message), error.text)
        assertFalse(button.isEnabled)

        // This 15-digit number clears the error.
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("3782 822463 10005")
        assertEquals(View.GONE, error.visibility)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        // A past expiry gives the date error, which stays while the code is typed.
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("01/20")
        assertEquals(activity.getString(R.string.paymentsdk_prebuilt_wrong_date_try_again_message), error.text)
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("1234")
        assertEquals(activity.getString(R.string.paymentsdk_prebuilt_wrong_date_try_again_message), error.text)
        // With a future expiry the form is complete with a four-digit code; a three-digit code
        // disables the button again for this number.
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("01/39")
        assertEquals(View.GONE, error.visibility)
        assertTrue(button.isEnabled)
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        assertFalse(button.isEnabled)
        // Going back to the number hides expiry and code again.
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).requestFocus()
        // Idling lets the focus change take effect: the code field hides and the button disables.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paymentsdk_prebuilt_cvn_input).visibility)
        assertFalse(button.isEnabled)
        // No invalid input ever reaches the server.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun leavingTheCardFormAsksFirstAndThenCancels() {
        val activity = bindingScreen()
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
        val activity = bindingScreen()
        // The form's window carries FLAG_SECURE while it is shown.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        // sendBroadcastSync delivers before returning, so isFinishing can be checked on the next
        // line.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("com.yandex.payment.sdk.ui.ui.notification.DISMISS_PAYMENT_INTERFACE"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("NOT_STARTED", shadowOf(activity).resultIntent.getStringExtra("CODE"))
    }

    /** The text box of a card form field. */
    private fun Activity.field(id: Int) = findViewById<ViewGroup>(id).getChildAt(0) as EditText

    @Test
    fun aBindingTheBackendRefusesFailsTheScreenWithItsError() {
        // The channel is initialised with a null payer, which the server refuses.
        val activity = bindingScreen(oauthToken = null)
        val button = activity.findViewById<Button>(R.id.paymentsdk_bind_button)
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).setText("4111 1111 1111 1111")
        activity.field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        activity.field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
        activity.field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
        button.performClick()

        await { activity.isFinishing }
        // The screen ends with result code 1, and carries the server's error message.
        assertEquals(1, shadowOf(activity).resultCode)
        assertEquals("OAuth token is missing", shadowOf(activity).resultIntent.getParcelableExtra<PaymentKitError>("ERROR")!!.message)
        assertTrue(server.cardsOf(TOKEN).isEmpty())
    }

    /** The kit's method list as the app's card choice (the plus SDKs' PaymentMethodsFacade) opens it for the user signed in now. */
    private fun cardChoice(): PreselectActivity {
        // The plus content provider is registered before the facade runs.
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        // A bare FragmentActivity hosts the controller, so the kit's screen is its only started
        // activity.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Launched on Main, the coroutine runs while await idles the main looper.
        CoroutineScope(Dispatchers.Main).launch {
            component.plusPaymentMethodsFacade.createController(host, "RUB", PaymentMethodsOptions(true)).selectPaymentMethod { }
        }
        await { shadowOf(host).peekNextStartedActivityForResult() != null }
        return Robolectric.buildActivity(PreselectActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun theCardChoiceOfASignedOutUserFailsWithTheMobileBackendsAuthorizationError() {
        val activity = cardChoice()
        // With no one signed in, the screen fails on its own.
        await { activity.isFinishing }
        val error = shadowOf(activity).resultIntent.getParcelableExtra<PaymentKitError>("ERROR")!!
        assertEquals(PaymentKitError.Kind.authorization, error.kind)
        assertEquals(PaymentKitError.Trigger.mobile_backend, error.trigger)
        // The error keeps the HTTP status as the text "401" and the server's message.
        assertEquals("401", error.code)
        assertEquals("OAuth token is missing", error.message)
    }

    @Test
    fun aCardAddedOnTheCardChoiceIsBoundAndListed() {
        // Signs in and waits until the account provider is Authorized; its token is the key for
        // looking up the bound card.
        signInThroughTheApp(signInServer)
        await { component.plusAccountProvider.accountState.value is UserState.Authorized }
        val token = (component.plusAccountProvider.accountState.value as UserState.Authorized).token
        val activity = cardChoice()
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        activity.findViewById<Button>(R.id.paymentsdk_add_card).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pay = activity.findViewById<Button>(R.id.paymentsdk_pay_button)
        // Pay stays disabled until the added card's form is complete.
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
        // The bound card appears as the single row of a visible method list.
        await { methods.childCount == 1 && methods.isShown }
        assertEquals("5555555555554444", server.cardsOf(token).single().number)
    }

    private fun installBankApp() {
        // Two banks are registered, but only the app of com.example.bank is installed below.
        server.addBank(PaymentServer.Bank("Other bank", "com.example.other", "bank2"))
        server.addBank(PaymentServer.Bank("My bank", "com.example.bank", "bank1"))
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = "com.example.bank.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.bank.app" }
        })
        // The launcher entry lets the package manager resolve the bank's app, labelled "My bank".
        packages.addResolveInfoForIntent(
            Intent().setPackage("com.example.bank.app").addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.bank.app"; name = "Main"; nonLocalizedLabel = "My bank" } },
        )
    }

    /** Starts the fast payment of [token] from the channel and picks the installed bank app: the payment link it opened. */
    private fun payFast(token: String): Pair<PaymentActivity, Intent> {
        installBankApp()
        val activity = Opened("startPayment", """{"token": "$token"}""").start(PaymentActivity::class.java)
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        // Only the bank whose app is installed is offered, as a single row.
        await { methods.childCount == 1 }
        assertEquals("My bank", (methods.getChildAt(0) as Button).text)
        methods.getChildAt(0).performClick()
        // Clicking the bank starts its payment link plainly, taken with nextStartedActivity.
        return activity to shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aFastPaymentOpensTheInstalledBankAppAndWaitsForTheBank() {
        val token = server.createPayment("10.00", "RUB")
        val (activity, bankApp) = payFast(token)
        assertEquals("com.example.bank.app", bankApp.`package`)
        // The link goes to the installed app's package and uses the bank's scheme, bank1.
        assertEquals("bank1", bankApp.data!!.scheme)
        // Confirming the link on the server lets the screen's wait for the bank end in success.
        server.confirmSbp(bankApp.data.toString())
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.toString() == activity.getString(R.string.paymentsdk_payment_success) }
        assertEquals("success", server.payments[token]!!.status)
    }

    @Test
    fun aFastPaymentTheBankDeclinesEndsOnTheError() {
        val token = server.createPayment("15.00", "RUB")
        val (activity, _) = payFast(token)
        // The server settles the payment as unpaid, and the screen shows the error title.
        server.settle(token, paid = false)
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.startsWith(activity.getString(R.string.paymentsdk_error_title)) }
    }

    @Test
    fun anSbpTokenIsBoundFromTheBanksRedirectOnceTheBankConfirmsIt() {
        installBankApp()
        // The argument is a plain URL string, not a JSON object.
        val activity = Opened("bindSbpToken", "https://bank.example/sbp").start(PaymentActivity::class.java)
        val methods = activity.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        await { methods.childCount == 1 }
        methods.getChildAt(0).performClick()
        server.confirmSbp(shadowOf(activity).nextStartedActivity.data.toString())
        val result = activity.findViewById<TextView>(R.id.paymentsdk_result)
        await { result.text.toString() == activity.getString(R.string.paymentsdk_payment_success) }
        // Exactly one token is bound for TOKEN.
        assertEquals(1, server.sbpTokensOf(TOKEN).size)
    }

    @Test
    fun anSbpTokenBindingResponseIsReadWholeFromTheDocumentItDecodes() {
        val decoder = BindSbpTokenResponseFromJsonItem(MapJsonItem(JSONObject("""{"status": "wait_for_notification"}""")))
        // The fields come from the document passed in the call, not from the one given to the
        // constructor: the status is success and form_url becomes paymentUrl.
        val response = decoder(MapJsonItem(JSONObject("""{"status": "success", "purchase_token": "p1", "form_url": "https://bank/form"}""")))
        assertEquals(listOf("success", "p1", "https://bank/form"), listOf(response.status, response.purchaseToken, response.paymentUrl))
    }

    @Test
    fun aCallTheBackendDoesNotAnswerInTimeEndsWithAnError() {
        // A promise that is never resolved, waited on for 50, answers Error rather than blocking.
        assertTrue(Promise<String>().blockingResult(50) is BlockingResult.Error)
    }

    /**
     * Polls for up to 10 seconds of wall time and throws IllegalStateException "timed out" after
     * that. Each pass runs 100 ms of main-looper time, then sleeps 20 ms so the servers' threads
     * can answer.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private companion object {
        /**
         * The default payer: cards and SBP tokens bound through Opened are looked up under this
         * token.
         */
        const val TOKEN = "oauth-1"
    }
}
