/*
 * Starts LongDistanceActivity with a LongDistanceData extra under the key "EXTRA_STATION" and
 * checks the two ways it closes. setUp gives TankerSdk a new SdkComponent for each test, so the
 * long-distance manager's actionState starts empty. A tap on the refuel-another button sets it to
 * RefuellingOther, while back leaves it null. After the activity finishes, each test drives the
 * controller through pause, stop and destroy.
 */
package ru.elranor.android.sdk.navigator

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.domain.managers.LongDistanceManager.ActionType
import ru.elranor.android.sdk.navigator.models.data.LongDistanceData
import ru.elranor.android.sdk.navigator.view.views.station.longdistance.LongDistanceActivity
import ru.yandex.mobile.gasstations.R

/** The question asked when an order is paid far from the station: the answer closes it and reaches the SDK's long-distance manager. */
@RunWith(RobolectricTestRunner::class)
class LongDistanceTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TankerSdk.applicationContext = app
        // A new component per test keeps the manager state of one test from reaching the other.
        TankerSdk.sdkComponent = SdkComponent(app)
    }

    private fun open(): ActivityController<LongDistanceActivity> = Robolectric.buildActivity(
        LongDistanceActivity::class.java,
        Intent(app, LongDistanceActivity::class.java).putExtra(
            "EXTRA_STATION",
            LongDistanceData(true, "Back", "You are far from the station", "Are you refuelling yourself?", "Myself", "Someone else"),
        ),
    ).setup()

    @Test
    fun anAnswerClosesTheQuestionAndIsHandedOn() {
        val controller = open()
        val activity = controller.get()
        // The title view shows the LongDistanceData's third string.
        assertEquals("You are far from the station", activity.findViewById<TextView>(R.id.titleTv).text.toString())

        activity.findViewById<View>(R.id.refuelAnotherBtn).performClick()
        // Idling runs the click's posted work, after which the activity must be finishing.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        // The controller is destroyed before the state is read, so the asserted value is the one
        // that outlasts the screen.
        controller.pause().stop().destroy()

        assertEquals(ActionType.RefuellingOther, TankerSdk.sdkComponent.longDistanceManager().actionState.value)
    }

    @Test
    fun backClosesWithoutAnAnswer() {
        val controller = open()
        controller.get().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()

        // Back sends no answer, so actionState stays at its initial null.
        assertNull(TankerSdk.sdkComponent.longDistanceManager().actionState.value)
    }
}
