package ru.elranor.android.sdk.navigator

import android.app.Application
import android.widget.TextView
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.services.session.SessionState
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity
import ru.elranor.android.sdk.navigator.view.views.debtoff.info.DebtInfoFragment
import ru.elranor.android.sdk.navigator.view.views.payment.paying.OrderInteractor
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The user's session as the host restores it (component.sessionService): the order under way, or the debt pay-off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionRestoreTest {

    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = startSdkOnTwoFuelStation(7L)
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun theOrderUnderWayIsRestoredAndTheStationCardLoadsItsStation() {
        val placed = runBlocking {
            val order = OrderBuilder().apply {
                stationInfo = TankerSdk.component.stationService.loadStation("st2")
                column = 1
                offer = Offer(orderType = OrderType.Money, orderVolume = 1000.0, fuel = Fuel(id = "a95"))
                payment = Payment().apply { id = "card-1"; type = "card" }
            }
            OrderInteractor(TankerSdk.component.clientApi, LocationProvider(), TankerSdk).makeOrder(order)
        }
        val session = TankerSdk.component.sessionService
        val stationCard = TankerSdk.component.stationService

        session.restore()
        waitFor { session.sessionState.value is SessionState.ActiveSession }
        assertEquals(placed.orderId, (session.sessionState.value as SessionState.ActiveSession).orderBuilder.orderId)

        waitFor { stationCard.stationId == "st2" }
        stationCard.reload()
        waitFor { stationCard.order != null }
        assertEquals("Station 2", stationCard.order!!.stationName)
    }

    @Test
    fun aDebtOpensTheDebtPayOffWithTheSumOwed() {
        server.putDebt("token-7", JsonParser.parseString(DEBT).asJsonObject)
        val session = TankerSdk.component.sessionService

        session.restore()
        waitFor { session.sessionState.value is SessionState.NoActiveFound }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DebtOffActivity::class.java.name, started.component?.className)

        val activity = Robolectric.buildActivity(DebtOffActivity::class.java, started).setup().get()
        val title = { activity.supportFragmentManager.fragments.filterIsInstance<DebtInfoFragment>().singleOrNull()
            ?.view?.findViewById<TextView>(R.id.titleTv)?.text?.toString().orEmpty() }
        waitFor { title().contains("150") }
        assertTrue(server.requests.contains("GET /api/debt"))
    }

    private companion object {
        const val DEBT = """{"total": {"debtSum": 150.0, "count": 1, "currencySymbol": "₽"},
            "items": [{"order": {"id": "o-1", "dateCreate": "2026-12-01T10:00:00", "litreCompleted": 3.0,
                                 "debtSumPaidCard": 150.0, "sumPaidCompleted": 150.0},
                       "card": {"id": "card-1", "pan": "5555"}, "fuel": {"id": "a95", "marka": "AI-95", "price": "50"},
                       "station": {"name": "Station 1", "iconUrl": "", "brandName": "Brand"}, "currencySymbol": "₽"}]}"""
    }
}
