/*
 * Checks an alert built from two buttons by tapping them in reverse order inside a real
 * Robolectric activity. The alert wrapper is attached to a frame that is the activity's content
 * view. The "Copy" action only rebinds its own view and records the tap, so the alert stays
 * attached. The "Maps" action calls dismiss and records, after which the dialog view must have no
 * parent. The lookup assumes the buttons sit in the single LinearLayout among the dialog view's
 * direct children.
 */
package ru.elranor.android.sdk.navigator

import android.app.Activity
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.view.views.alert.AlertButton
import ru.elranor.android.sdk.navigator.view.views.alert.AlertButtonView
import ru.elranor.android.sdk.navigator.view.views.alert.AlertDialogWrapper
import ru.yandex.mobile.gasstations.R

/** An alert of buttons (the route apps under a station): a tap runs the button's action, and its dismiss closes the alert. */
@RunWith(RobolectricTestRunner::class)
class AlertButtonsTest {

    @Test
    fun aTappedButtonRunsItsActionAndClosesTheAlert() {
        // setup() drives the activity through create, start and resume, so views can be attached
        // and clicked.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        // attach runs before show so the dialog view has the container to be added to.
        val alert = AlertDialogWrapper(activity).apply { attach(container) }
        val tapped = mutableListOf<String>()
        // Inside an action, `it` is the action's parameter, on which bind sets the new label
        // "Copied". dismiss() is called unqualified.
        alert.show(R.string.tanker_button_road, listOf(
            AlertButton("Maps", { dismiss(); tapped += "Maps" }),
            AlertButton("Copy", { it.bind("Copied", null, null, null); tapped += "Copy" }),
        ))

        // single() fails the test if the dialog view has no LinearLayout child or more than one.
        val buttons = alert.dialogView().let { dialog -> (0 until dialog.childCount).map { dialog.getChildAt(it) } }
            .filterIsInstance<android.widget.LinearLayout>().single()
        val views = (0 until buttons.childCount).map { buttons.getChildAt(it) }.filterIsInstance<AlertButtonView>()
        // "Copy" is tapped first; its action does not dismiss, so the dialog view must still be
        // the container's first child.
        views[1].performClick()
        assertEquals(alert.dialogView(), container.getChildAt(0))
        views[0].performClick()

        // The list records taps in order, so "Copy" comes before "Maps".
        assertEquals(listOf("Copy", "Maps"), tapped)
        assertNull(alert.dialogView().parent)
    }
}
