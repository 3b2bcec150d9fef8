/*
 * Tests the map prices feature across the filter sheet, the prices badge on the map and the app's
 * MapPricesManager. openFilter navigates MainActivity's router to the filter screen, and fuelViews
 * lays out the sheet's list. The tests then drive the sheet's views, the app's settings manager or
 * a local station server through the SDK's public client API. They read the resulting state back
 * from MapPricesManager and the badge. The server-backed tests wait for app initialization before
 * starting the server and close it in a finally block.
 */
package ru.yandex.mobile.gasstations.view.main.prices

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import items.FuelItem
import java.time.Duration
import ru.elranor.navigation.dismissTankerBottomDialogWithCallback
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import prices.MapPricesManager
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.closeSdkServer
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.startSdkOnTwoFuelStation
import ru.elranor.android.sdk.navigator.waitFor
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.MapPricesFilter
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.yandex.mobile.gasstations.view.main.prices.ui.PricesBadgeView
import ru.elranor.ui.uimode.TankerUiSwitchView
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.GasStationsScreens
import ru.yandex.mobile.gasstations.view.main.MainActivity
import di.AppComponentImpl

@RunWith(RobolectricTestRunner::class)
class PricesFilterBottomDialogTest {

    /**
     * Two fuels in list order. The sheet shows each one's third constructor argument ("95", "DT"),
     * and the badge shows its id ("diesel").
     */
    private val fuels = listOf(Fuel("a95", "AI-95", "95"), Fuel("diesel", "Diesel", "DT"))

    private fun openFilter(): PricesFilterBottomDialog {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Navigation commits on the main looper, so the looper is drained before the dialog is
        // looked up.
        main.mainRouter.navigate(GasStationsScreens.PricesFilterScreen(fuels))
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<PricesFilterBottomDialog>().single()
    }

    private fun PricesFilterBottomDialog.fuelViews() =
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let { list ->
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1000)
            (0 until list.childCount).map { list.getChildAt(it) as TextView }
        }

    @Test
    fun aFuelIsChosenOnlyWhileTheMapShowsPrices() {
        val prices: MapPricesManager = (AppCore.component as AppComponentImpl).mapPricesManager
        // Starting with prices off lets the first click check that a fuel choice is ignored while
        // the map shows no prices.
        prices.isMapPricesEnabled = false
        val dialog = openFilter()
        // The rows keep the order of the fuels list.
        assertEquals(listOf("95", "DT"), dialog.fuelViews().map { it.text.toString() })

        // With prices off, the tap must leave selectedFuel null.
        dialog.fuelViews()[1].performClick()
        assertNull(prices.selectedFuel)

        // Setting the switch must turn the manager's flag on at once, without a looper pass.
        dialog.requireView().findViewById<TankerUiSwitchView>(R.id.showPricesSwitch).isChecked = true
        assertTrue(prices.isMapPricesEnabled)
        dialog.fuelViews()[1].performClick()
        // The selection takes effect only after the queued main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fuels[1], prices.selectedFuel)
        // The view model marks only the tapped fuel as selected.
        assertEquals(listOf(FuelItem(fuels[0], false), FuelItem(fuels[1], true)), dialog.viewModel.fuelItems.value)

        // Closing hides the sheet first, then dismisses it and runs the callback.
        val sheet = dialog.dialog as TankerBottomDialog
        var dismissed = false
        dialog.dismissTankerBottomDialogWithCallback { dismissed = true }
        // Two seconds of looper time let the hide finish and the dismiss and callback run before
        // both are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(dismissed)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun theUsersPriceSettingShowsTheBadgeWhoseFilterChangesItsFuelAndDroppingItTurnsPricesOff() {
        val component = AppCore.component as AppComponentImpl
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = main.pricesBadge()
        // Builds UserSettings the way the server would send it: a JSON object whose showPrice
        // holds the filter serialised with the SDK's Gson, or JSON null when the filter is null.
        fun settings(filter: MapPricesFilter?) = JsonConverter.GSON.fromJson(
            JsonObject().apply { add("showPrice", JsonConverter.GSON.toJsonTree(filter)) }, UserSettings::class.java,
        )

        // A filter over both fuels with currency "₽" and selected id "diesel" must turn prices on,
        // select fuels[1] and show "diesel ₽" on the badge.
        component.settingsManager.onSettingsUpdated(settings(MapPricesFilter(fuels, "₽", "diesel")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("diesel ₽", badge.text.toString())
        assertEquals(fuels[1], component.mapPricesManager.selectedFuel)
        assertTrue(component.mapPricesManager.isMapPricesEnabled)
        // The badge opens the filter sheet. Choosing row 0 there changes the badge to "a95 ₽" with
        // no new settings.
        badge.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<PricesFilterBottomDialog>().single()
        dialog.fuelViews()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a95 ₽", badge.text.toString())

        // Dropping showPrice must hide the badge with GONE and clear both the selection and the
        // enabled flag.
        component.settingsManager.onSettingsUpdated(settings(null))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, badge.visibility)
        assertNull(component.mapPricesManager.selectedFuel)
        assertFalse(component.mapPricesManager.isMapPricesEnabled)
    }

    @Test
    fun aFuelChosenAfterAFailedPriceRequestStillShowsOnTheBadge() {
        val component = AppCore.component as AppComponentImpl
        // Waits until app initialization reports a state before the SDK server is started.
        waitFor { component.appInitializer.initializationState.value != null }
        val server = startSdkOnTwoFuelStation(8)
        // The map's station carries both fuels' tags, so a chosen fuel asks for its prices, which the stand-in does not serve.
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st1", "name": "Station 1", "tags": ["a95", "dt"]},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 52.5},
                          {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}]}"""
        ).asJsonObject)
        // The finally block closes the server even when a waitFor or an assertion fails, so it
        // does not outlive the test.
        try {
            // Turns prices on for "dt" through the SDK's client API before the screen exists.
            runBlocking { TankerSdk.component.publicClientApi.setMapPrices(true, "dt") }
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Connects the SDK's settings service to the app's settings manager, so that settings
            // changes reach the badge.
            TankerSdk.getSdkComponent().settingsService.setListener(component.settingsManager)
            // Also waits for map stations, so the later fuel choices are made with a station on
            // the map.
            waitFor { main.pricesBadge().visibility == View.VISIBLE && main.mainViewModel.mapStations.value.isNotEmpty() }

            // Each selectFuel must show on the badge by the fuel's id, even though the price
            // request for it fails.
            component.mapPricesManager.selectFuel(Fuel("a95", "95", "AI"))
            waitFor { main.pricesBadge().text.toString() == "a95 ₽" }
            component.mapPricesManager.selectFuel(Fuel("dt", "Diesel", "DT"))
            waitFor { main.pricesBadge().text.toString() == "dt ₽" }
        } finally {
            closeSdkServer(server)
        }
    }

    /**
     * single() fails if the badge row holds no PricesBadgeView or more than one.
     */
    private fun MainActivity.pricesBadge() = findViewById<LinearLayout>(R.id.badgesContainer).let { badges ->
        (0 until badges.childCount).map(badges::getChildAt).filterIsInstance<PricesBadgeView>().single()
    }

    @Test
    fun theServersMapPricesShowOnTheBadgeWithTheFuelTheUserTurnedThemOnFor() {
        val component = AppCore.component as AppComponentImpl
        waitFor { component.appInitializer.initializationState.value != null }
        val server = startSdkOnTwoFuelStation(7)
        try {
            // The sheet's call for a signed-in user, then the SDK's settings reach the app's settings as at its start.
            runBlocking { TankerSdk.component.publicClientApi.setMapPrices(true, "dt") }
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TankerSdk.getSdkComponent().settingsService.setListener(component.settingsManager)
            waitFor { main.pricesBadge().visibility == View.VISIBLE }
            // The badge text is the fuel id, a space and then the currency, so "dt" and "₽" give
            // "dt ₽".
            assertEquals("dt ₽", main.pricesBadge().text.toString())
            assertEquals("dt", component.mapPricesManager.selectedFuel?.id)
        } finally {
            closeSdkServer(server)
        }
    }
}
