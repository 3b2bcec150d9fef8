package ru.elranor.android.sdk.navigator

import android.app.Application
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.elranor.android.sdk.navigator.view.views.payment.paying.OrderInteractor
import ru.yandex.mobile.gasstations.R

/** The order history that the side menu opens: it lists the user's finished orders from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderHistoryTest {

    private val server = startSdkOnTwoFuelStation(9L)

    @After
    fun tearDown() = server.close()

    @Test
    fun theHistoryListsTheFinishedOrder() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        runBlocking {
            val api = TankerSdk.sdkComponent.clientApi
            val order = OrderInteractor(api, LocationProvider(), TankerSdk).makeOrder(OrderBuilder().apply {
                stationInfo = TankerSdk.sdkComponent.stationService.loadStation("st2")
                column = 1
                offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, fuel = Fuel(id = "a95"))
                payment = Payment().apply { id = "card-1"; type = "card" }
            })
            while (api.polling(order.orderId).status != StatusOrder.Completed) Unit
        }

        TankerSdk.openActivity(OrderHistoryActivity::class.java, null)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(OrderHistoryActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<RecyclerView>(R.id.historyRv)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) } }
        val sums = {
            list()?.let { rv -> (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.sumTv)?.text?.toString() } }
                .orEmpty()
        }
        waitFor { sums().isNotEmpty() }
        assertEquals(1, sums().size)
        assertTrue(sums().single(), sums().single().startsWith("500"))
    }
}

