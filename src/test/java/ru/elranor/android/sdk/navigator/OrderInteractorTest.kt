package ru.elranor.android.sdk.navigator

import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.repository.OrderHistoryRepository
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.payment.paying.OrderInteractor
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PreOrderException
import tankerserver.TankerServer

/** A refuel order: placed at a station's column, then fuelled to completion as its status is polled. */
@RunWith(RobolectricTestRunner::class)
class OrderInteractorTest {

    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = TankerServer().start()
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st1", "name": "Station 1", "columns": {"1": {}, "2": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
        TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
        TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
        AuthProviderImpl.accountState.value = TankerSdkAccount("token-5", "user", null, 5L)
    }

    @After
    fun tearDown() = server.close()

    private fun orderFor(column: Int) = runBlocking {
        OrderBuilder().apply {
            stationInfo = TankerSdk.sdkComponent.stationService.loadStation("st1")
            this.column = column
            offer = Offer(orderType = OrderType.Money, orderVolume = 1000.0, fuel = Fuel(id = "a95"))
            payment = Payment().apply { id = "card-1"; type = "card" }
        }
    }

    @Test
    fun anOrderIsPlacedAndFuelledToCompletion() = runBlocking {
        val api = TankerSdk.sdkComponent.clientApi
        val order = OrderInteractor(api, LocationProvider(), TankerSdk).makeOrder(orderFor(1))

        assertEquals(20.0, order.litre, 0.0)
        assertEquals(1000.0, order.sum, 0.0)

        var status = api.polling(order.orderId)
        while (status.status != StatusOrder.Completed) status = api.polling(order.orderId)
        assertEquals(20.0, status.order!!.litreCompleted)

        val history = OrderHistoryRepository().getHistory(0, false, "")
        assertEquals(listOf(order.orderId), history.items!!.filter { it.completed }.map { it.id })
    }

    @Test(expected = PreOrderException.ErrorCreateOrder::class)
    fun aColumnWithAnOrderUnderWayIsRefused(): Unit = runBlocking {
        val interactor = OrderInteractor(TankerSdk.sdkComponent.clientApi, LocationProvider(), TankerSdk)
        interactor.makeOrder(orderFor(2))
        interactor.makeOrder(orderFor(2))
    }
}
