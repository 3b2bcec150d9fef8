package ru.elranor.android.sdk.navigator

import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.mapScreenWithUserAt

/** The user's fuel choice: sent to the server, and read back with the settings that the map screen's start loads, as the map's fuel filter. */
@RunWith(RobolectricTestRunner::class)
class SettingsServiceTest {

    private val signedIn = SignedInApp()

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun theChosenFuelComesBackAsTheMapFilter() {
        signedIn.station.putStation(JsonParser.parseString(
            """{"station": {"id": "st1", "name": "Station 1"},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 52.5},
                          {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}]}"""
        ).asJsonObject)
        // The fuel sent as the fuel filter's list sends it when it closes.
        var sent: Boolean? = null
        TankerSdk.settings.setFuelId("dt") { sent = it }
        waitFor { sent != null }
        assertEquals(true, sent)

        // The map screen's start loads the user's settings once it knows where the user is.
        mapScreenWithUserAt(55.75, 37.62)
        val settings = AppCore.settingsManager
        waitFor { settings.userSettings != null && settings.getFilterConfig() != null }

        assertEquals(listOf("a95", "dt"), settings.userSettings!!.filters!!.fuels!!.map { it.id })
        val filter = settings.getFilterConfig()!!
        assertEquals("dt", filter.id)
        assertEquals("DT Diesel", filter.title)
    }
}
