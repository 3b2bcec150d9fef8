package ru.elranor.android.sdk.navigator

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
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.view.main.MainActivity

/** The user's session as the map screen's start restores it (component.sessionService): the order under way, or the debt pay-off. */
@RunWith(RobolectricTestRunner::class)
class SessionRestoreTest {

    private val signedIn = SignedInApp()
    private val server = signedIn.station

    @Before
    fun setUp() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
    }

    @After
    fun tearDown() = signedIn.close()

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

        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { session.sessionState.value is SessionState.ActiveSession }
        assertEquals(placed.orderId, (session.sessionState.value as SessionState.ActiveSession).orderBuilder.orderId)

        waitFor { stationCard.stationId == "st2" }
        stationCard.reload()
        waitFor { stationCard.order != null }
        assertEquals("Station 2", stationCard.order!!.stationName)
    }

    @Test
    fun aDebtOpensTheDebtPayOffWithTheSumOwed() {
        server.putDebt(signedIn.token, JsonParser.parseString(DEBT).asJsonObject)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = Robolectric.buildActivity(DebtOffActivity::class.java, nextStarted(DebtOffActivity::class.java)).setup().get()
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
