/*
 * Drives the refuel sheet, FuelFlowView, inside a bare DialogHostActivity against a TankerServer
 * whose stations each test puts before it opens the sheet. Each test builds the sheet with open,
 * then waits on the sheet's own views (the navigation container, the error view, the column
 * chooser, the landing shortcut) rather than on network calls. It checks what the station JSON
 * turns into: the service fee strip, the error and retry path, the chosen column on orderBuilder,
 * and the landing shortcut. JUnit builds a new instance for each test method, so the activity and
 * server are new for each test, and tearDown hands the server to closeSdkServer.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.view.views.columnselector.ColumnSelectorView
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowView
import ru.elranor.android.sdk.navigator.view.views.web.TankerBottomWebDialogFragment
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebView as SdkWebView
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The order sheet (FuelFlowView) that the host opens to refuel at a station, loaded from the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
class FuelFlowTest {

    /**
     * There is one host activity per test; open replaces its content with each new sheet, so only
     * the latest sheet is attached.
     */
    private val activity = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
    /**
     * This one server object receives putStation in each test and is closed in tearDown. A station
     * put after the sheet has loaded is seen only on the next load, and the retry test depends on
     * that.
     */
    private val server: TankerServer = startSdkOnTwoFuelStation(1L)

    /** The SDK's account and server are process-wide: the host's later tests start signed out, on the production server. */
    @After
    fun tearDown() = closeSdkServer(server)

    /**
     * Arguments go to FuelFlowView positionally, in this order: an empty list, the close callback,
     * true, the station id, null. The sheet is then set as the activity's content so it is
     * attached and its views can report isShown; onClose defaults to null for tests that never tap
     * close.
     */
    private fun open(stationId: String, onClose: (() -> Unit)? = null) =
        FuelFlowView(activity, emptyList(), onClose, true, stationId, null).also { activity.setContentView(it) }

    /**
     * isShown is true only when the view and every ancestor are visible and the view is attached,
     * so a view inside a hidden container counts as not shown. The id must exist in the sheet: a
     * null from findViewById makes the call throw.
     */
    private fun FuelFlowView.shows(id: Int) = findViewById<View>(id).isShown

    @Test
    fun theSheetOpensForAStationWithItsServiceFeeAndItsCloseButtonClosesIt() {
        // Column 1 sells a95 and the station carries a serviceFee block; the fee's title and cost
        // strings are what the strip later shows as one line.
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "fee", "name": "Fee station", "columns": {"1": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95"}, "cost": 52.5}],
                "serviceFee": {"cost": "19 ₽", "costValue": 19.0, "title": "Service fee"}}"""
        ).asJsonObject)
        var closed = false

        val sheet = open("fee") { closed = true }
        // A shown navigation container marks the station load as finished; asserting before it
        // would race the station request.
        waitFor { sheet.shows(R.id.tankerNavigationContainer) }

        assertEquals("fee", sheet.orderBuilder?.stationId)
        assertFalse(sheet.shows(R.id.loadView))
        // The fee strip is the container's first child and must be a TextView. Its text joins
        // title and cost with a space: "Service fee" + " " + "19 ₽".
        val fee = sheet.findViewById<FrameLayout>(R.id.tankerServiceFeeContainer).getChildAt(0) as TextView
        assertEquals("Service fee 19 ₽", fee.text.toString())
        // The close tap calls the onClose lambda before performClick returns, which is why closed
        // is asserted with no wait.
        sheet.findViewById<View>(R.id.closeView).performClick()
        assertTrue(closed)
    }

    /** Loaded again (the host's reload), the sheet still shows one service fee strip. */
    @Test
    fun theSheetLoadedAgainShowsOneServiceFeeStrip() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "fee", "name": "Fee station"}, "serviceFee": {"cost": "19 ₽", "costValue": 19.0, "title": "Service fee"}}"""
        ).asJsonObject)
        val sheet = open("fee")
        val fees = sheet.findViewById<FrameLayout>(R.id.tankerServiceFeeContainer)
        // The first load's strip is awaited before it is captured, so first is the view the
        // reloaded strip is compared against.
        waitFor { fees.childCount > 0 }
        val first = fees.getChildAt(0)

        sheet.reload()
        // Identity (!==) is used because the new strip has the same text as the old one. The
        // following count of 1 shows the old strip was removed rather than a second one added
        // beside it.
        waitFor { fees.getChildAt(fees.childCount - 1) !== first }
        assertEquals(1, fees.childCount)
    }

    @Test
    fun aStationTheServerDoesNotKnowShowsTheErrorAndRetryLoadsItOnceItExists() {
        // No station "late" exists yet, so the first load fails and the error view shows; the
        // close button stays hidden meanwhile.
        val sheet = open("late")
        waitFor { sheet.shows(R.id.tankerFuelFlowErrorView) }
        assertFalse(sheet.shows(R.id.closeView))

        // The station is put only after the failure, so the retry tap must request it again. This
        // station has no serviceFee, so the fee container stays hidden.
        server.putStation(JsonParser.parseString("""{"station": {"id": "late", "name": "Late"}}""").asJsonObject)
        sheet.findViewById<View>(R.id.retryBtn).performClick()

        waitFor { sheet.shows(R.id.tankerNavigationContainer) }
        assertFalse(sheet.shows(R.id.tankerFuelFlowErrorView))
        assertFalse(sheet.shows(R.id.tankerServiceFeeContainer))
    }

    @Test
    fun theFlowStartsAtTheColumnChooserAndTheChosenColumnGoesOnTheOrder() {
        // The JSON lists column "2" before "1", yet the chooser shows "1", "2": the order of the
        // list comes from the sheet, not from the order of the JSON keys.
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "cols", "name": "Two pumps", "address": "Main st. 1", "objectType": 0,
                            "columns": {"2": {"fuels": ["a95"], "pumps": ["A", "B"]}, "1": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95"}, "cost": 52.5}]}"""
        ).asJsonObject)

        val sheet = open("cols")
        // The chooser is looked up by id on each poll because it may not exist until the station
        // has loaded; ?.isShown == true covers both a missing and a hidden view.
        waitFor { sheet.findViewById<ColumnSelectorView>(R.id.tanker_column_selector)?.isShown == true }
        val chooser = sheet.findViewById<ColumnSelectorView>(R.id.tanker_column_selector)
        val list = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        // Both rows, one per column, must be bound before their texts are read.
        waitFor { list.childCount == 2 }

        assertEquals("Two pumps", chooser.findViewById<TextView>(R.id.tankerTitleTv).text.toString())
        assertEquals(listOf("1", "2"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.titleTv).text.toString() })
        // By the asserted order, row index 1 is column "2", so the order builder's column becomes
        // the number 2.
        list.getChildAt(1).performClick()
        assertEquals(2, sheet.orderBuilder?.column)
    }

    @Test
    fun aStationWithALandingShowsItsShortcutUnderTheSheetAndATapOpensTheLanding() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "promo", "name": "Promo station"},
                "tab": {"landing": {"height": 60, "title": "Coffee", "shotcutUrl": "https://fuel.example/coffee"}}}"""
        ).asJsonObject)

        val sheet = open("promo")
        waitFor { sheet.findViewById<View>(R.id.contentViewGroup)?.isShown == true }
        val shortcut = sheet.findViewById<View>(R.id.contentViewGroup)
        // Robolectric's shadow of the SDK web view records the last URL passed to it, which is the
        // landing's shortcut URL from the station JSON.
        assertEquals("https://fuel.example/coffee", shadowOf(shortcut.findViewById<SdkWebView>(R.id.tankerWebViewInternal)).lastLoadedUrl)

        shortcut.performClick()
        // The wait requires the fragment's view as well as the fragment, so the landing dialog has
        // got past creating its view.
        waitFor { activity.supportFragmentManager.fragments.any { it is TankerBottomWebDialogFragment && it.view != null } }
    }

    /** Detached and attached again (the host shows the sheet anew), the shortcut's tap still opens the landing. */
    @Test
    fun theLandingShortcutStillOpensTheLandingAfterTheSheetIsAttachedAgain() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "promo", "name": "Promo station"},
                "tab": {"landing": {"height": 60, "title": "Coffee", "shotcutUrl": "https://fuel.example/coffee"}}}"""
        ).asJsonObject)
        val sheet = open("promo")
        waitFor { sheet.findViewById<View>(R.id.contentViewGroup)?.isShown == true }

        // Swapping in an empty View detaches the sheet, and setting the sheet again attaches it
        // anew; the tap afterwards must still reach the landing.
        activity.setContentView(View(activity))
        activity.setContentView(sheet)
        sheet.findViewById<View>(R.id.contentViewGroup).performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is TankerBottomWebDialogFragment && it.view != null } }
    }
}
