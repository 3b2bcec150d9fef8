package ru.elranor.android.sdk.navigator

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.navigation.SelectPaymentScreen
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.yandex.mobile.gasstations.R

/** The payment flow's checkout and its payment-method choice, against the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentCheckoutTest {

    private val server = startSdkOnTwoFuelStation(5L).apply {
        putCard("token-5", JsonParser.parseString("""{"id": "c1", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        putCard("token-5", JsonParser.parseString("""{"id": "c2", "type": "Yandex", "name": "5500000000000004"}""").asJsonObject)
    }

    @After
    fun tearDown() = server.close()

    private fun rows(root: View): List<View> = root.findViewById<RecyclerView>(R.id.listview).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.card_pan) != null }
    }

    @Test
    fun theChosenPaymentMethodIsSelectedOnTheServerAndHandedBackToTheFlow() {
        val order = OrderBuilder("order-1")
        val intent = PaymentActivity.intentHelper.createIntent(RuntimeEnvironment.getApplication(),
            PaymentScreenParams.SelectPayment(order), TankerSdkAccount("token-5", "user", null, 5L), server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        var chosen: Payment? = null
        activity.router.setResultListener("RESULT_PAYMENT_SELECTED") { chosen = it as Payment }
        activity.router.navigateTo(SelectPaymentScreen(order))
        val sheet = { activity.supportFragmentManager.fragments.lastOrNull()?.view }
        waitFor { sheet()?.let { rows(it).size } == 2 }

        rows(sheet()!!)[1].performClick()
        waitFor { chosen != null }
        assertEquals("c2", chosen?.id)
        assert("POST /api/payments/select" in server.requests)
    }
}
