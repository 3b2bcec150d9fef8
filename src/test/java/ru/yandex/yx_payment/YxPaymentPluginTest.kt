/*
 * Drives the yx_payment plugin through its Dart channel under Robolectric and checks each call's
 * answer once the payment kit's screen finishes. Opened runs the shared sequence: a successful
 * initialize, the call under test, a looper drain, building the plugin's host activity from the
 * intent it started, and capturing the screen that host started for a result. finish hands that
 * screen a result and drains the looper again, after which the test reads the call's answer. A
 * call cancelled first keeps no answer.
 */
package ru.yandex.yx_payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import com.yandex.payment.sdk.ui.payment.PaymentActivity
import flutter.Answer
import flutter.callFromDart
import dependencies.AppDependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.yx_payment.ui.YxPaymentActivity

@RunWith(RobolectricTestRunner::class)
class YxPaymentPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val engine = AppDependencies.appComponent().flutterModule().engine!!
    private val config = """{"environment": "testing", "oauthToken": "token", "uid": "42", "serviceToken": "service", "isSbpNewTokenEnabled": true}"""

    /** A call of [method] after initialize: its pending answer, and the payment kit's screen that it opened. */
    private inner class Opened(method: String, arguments: Any? = null) {
        val answer: Answer
        private val host: YxPaymentActivity
        val sdkScreen: Intent

        init {
            assertEquals("success", engine.callFromDart("yx_payment", "initialize", config).kind)
            answer = engine.callFromDart("yx_payment", method, arguments)
            // Drains posted work so the host activity that the call launches is recorded before
            // nextStartedActivity is read below.
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric records started activities without running them, so the host is built
            // from that recorded intent and taken through its lifecycle.
            host = Robolectric.buildActivity(YxPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            // setup() lets the host start the payment kit's screen for a result, and finish feeds
            // the result back against this same intent.
            sdkScreen = shadowOf(host).nextStartedActivityForResult.intent
        }

        /** The payment kit's screen ends with [resultCode] and [data]. */
        fun finish(resultCode: Int, data: Intent) {
            shadowOf(host).receiveResult(sdkScreen, resultCode, data)
            // Drained again so anything the result handling posted has run before the test reads
            // answer.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun sbpPaymentRunsThePaymentScreenAndAnswersItsResult() {
        val payment = Opened("startPayment", """{"token": "order-token", "option": "sbp"}""")
        assertEquals(PaymentActivity::class.java.name, payment.sdkScreen.component?.className)
        // Suppresses the deprecation warning for the untyped getParcelableExtra on the next line.
        @Suppress("DEPRECATION")
        assertEquals(PaymentMethod.NewSbpToken, payment.sdkScreen.getParcelableExtra<PaymentMethod>("com.yandex.payment.sdk.ui.network.extra.PAYMENT_METHOD"))

        payment.finish(Activity.RESULT_OK, Intent())

        assertEquals(mapOf("status" to "success"), payment.answer.value)
    }

    @Test
    fun callsBeforeInitializeAndMalformedConfigsAreRefusedWithTheirCodes() {
        // Expected codes are "1" for a call made without a successful initialize, and "3" for a
        // config that is not JSON text, whether a truncated string or a non-string argument.
        assertEquals("1", engine.callFromDart("yx_payment", "bindCard").value)
        assertEquals("3", engine.callFromDart("yx_payment", "initialize", "{").value)
        assertEquals("3", engine.callFromDart("yx_payment", "initialize", 5).value)
        assertEquals("1", engine.callFromDart("yx_payment", "startPayment", """{"token": "t"}""").value)
    }

    @Test
    fun aCardBoundOnTheBindScreenIsAnswered() {
        val binding = Opened("bindCard")
        assertEquals(BindCardActivity::class.java.name, binding.sdkScreen.component?.className)

        binding.finish(Activity.RESULT_OK, Intent().putExtra("DATA", BoundCard("card-7", "4111 **** 1111")))

        val result = binding.answer.value as Map<*, *>
        assertEquals("success", result["status"])
        assertEquals("card-7", (result["card"] as Map<*, *>)["id"])
    }

    @Test
    fun anSbpTokenBindingFollowsTheBanksRedirectAndAnswersItsFailure() {
        val binding = Opened("bindSbpToken", "https://bank.example/sbp/bind?id=1")
        assertEquals(PaymentActivity::class.java.name, binding.sdkScreen.component?.className)
        assertEquals("https://bank.example/sbp/bind?id=1", binding.sdkScreen.getStringExtra("com.yandex.payment.sdk.ui.network.extra.SBP_REDIRECT_URL"))

        val error = PaymentKitError(PaymentKitError.Kind.unknown, PaymentKitError.Trigger.diehard, null, "declined", "binding failed")
        // The cast selects putExtra's Parcelable overload.
        binding.finish(Activity.RESULT_CANCELED, Intent().putExtra("ERROR", error as Parcelable))

        val result = binding.answer.value as Map<*, *>
        assertEquals("failure", result["status"])
        assertEquals("declined", (result["error"] as Map<*, *>)["status"])
    }

    @Test
    fun aCancelledCallIsNotAnsweredByTheScreenItStarted() {
        val binding = Opened("bindCard")

        // cancel answers success at once. The pending bindCard call must then stay unanswered even
        // when its screen later returns a bound card, so kind remains null.
        assertEquals("success", engine.callFromDart("yx_payment", "cancel").kind)
        binding.finish(Activity.RESULT_OK, Intent().putExtra("DATA", BoundCard("card-7", "4111 **** 1111")))

        assertNull(binding.answer.kind)
    }
}
