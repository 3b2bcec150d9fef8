package ru.yandex.yx_payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import com.yandex.payment.sdk.ui.payment.PaymentActivity
import flutter.callFromDart
import dependencies.AppDependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import com.yandex.payment.sdk.core.data.PaymentKitError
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

    @Test
    fun sbpPaymentRunsThePaymentScreenAndAnswersItsResult() {
        assertEquals("success", engine.callFromDart("yx_payment", "initialize", config).kind)

        val answer = engine.callFromDart("yx_payment", "startPayment", """{"token": "order-token", "option": "sbp"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val host = Robolectric.buildActivity(YxPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val sdkScreen = shadowOf(host).nextStartedActivityForResult
        assertEquals(PaymentActivity::class.java.name, sdkScreen.intent.component?.className)
        @Suppress("DEPRECATION")
        assertEquals(PaymentMethod.NewSbpToken, sdkScreen.intent.getParcelableExtra<PaymentMethod>("com.yandex.payment.sdk.ui.network.extra.PAYMENT_METHOD"))

        shadowOf(host).receiveResult(sdkScreen.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(mapOf("status" to "success"), answer.value)
    }

    @Test
    fun callsBeforeInitializeAndMalformedConfigsAreRefusedWithTheirCodes() {
        assertEquals("1", engine.callFromDart("yx_payment", "bindCard").value)
        assertEquals("3", engine.callFromDart("yx_payment", "initialize", "{").value)
        assertEquals("3", engine.callFromDart("yx_payment", "initialize", 5).value)
        assertEquals("1", engine.callFromDart("yx_payment", "startPayment", """{"token": "t"}""").value)
    }

    @Test
    fun aCardBoundOnTheBindScreenIsAnswered() {
        engine.callFromDart("yx_payment", "initialize", config)

        val answer = engine.callFromDart("yx_payment", "bindCard")
        shadowOf(Looper.getMainLooper()).idle()
        val host = Robolectric.buildActivity(YxPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val sdkScreen = shadowOf(host).nextStartedActivityForResult
        assertEquals(BindCardActivity::class.java.name, sdkScreen.intent.component?.className)

        shadowOf(host).receiveResult(sdkScreen.intent, Activity.RESULT_OK, Intent().putExtra("DATA", BoundCard("card-7", "4111 **** 1111")))
        shadowOf(Looper.getMainLooper()).idle()

        val result = answer.value as Map<*, *>
        assertEquals("success", result["status"])
        assertEquals("card-7", (result["card"] as Map<*, *>)["id"])
    }

    @Test
    fun anSbpTokenBindingFollowsTheBanksRedirectAndAnswersItsFailure() {
        engine.callFromDart("yx_payment", "initialize", config)

        val answer = engine.callFromDart("yx_payment", "bindSbpToken", "https://bank.example/sbp/bind?id=1")
        shadowOf(Looper.getMainLooper()).idle()
        val host = Robolectric.buildActivity(YxPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val sdkScreen = shadowOf(host).nextStartedActivityForResult
        assertEquals(PaymentActivity::class.java.name, sdkScreen.intent.component?.className)
        assertEquals("https://bank.example/sbp/bind?id=1", sdkScreen.intent.getStringExtra("com.yandex.payment.sdk.ui.network.extra.SBP_REDIRECT_URL"))

        val error = PaymentKitError(PaymentKitError.Kind.unknown, PaymentKitError.Trigger.diehard, null, "declined", "binding failed")
        shadowOf(host).receiveResult(sdkScreen.intent, Activity.RESULT_CANCELED, Intent().putExtra("ERROR", error as android.os.Parcelable))
        shadowOf(Looper.getMainLooper()).idle()

        val result = answer.value as Map<*, *>
        assertEquals("failure", result["status"])
        assertEquals("declined", (result["error"] as Map<*, *>)["status"])
    }

    @Test
    fun aCancelledCallIsNotAnsweredByTheScreenItStarted() {
        engine.callFromDart("yx_payment", "initialize", config)
        val answer = engine.callFromDart("yx_payment", "bindCard")
        shadowOf(Looper.getMainLooper()).idle()
        val host = Robolectric.buildActivity(YxPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val sdkScreen = shadowOf(host).nextStartedActivityForResult

        assertEquals("success", engine.callFromDart("yx_payment", "cancel").kind)
        shadowOf(host).receiveResult(sdkScreen.intent, Activity.RESULT_OK, Intent().putExtra("DATA", BoundCard("card-7", "4111 **** 1111")))
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(answer.kind)
    }
}
