/*
 * Drives the modal container through its own bottom sheet: the test takes the BottomSheetBehavior
 * from the layout params of the wrapper view, gives the container a content whose back handling it
 * can switch, and checks the sheet state after show, back presses and taps on the shadow.
 */
package com.yandex.plus.home.webview.container

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import modal.ModalContent
import modal.ModalViewOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class ModalContentViewContainerTest {

    private val context = RuntimeEnvironment.getApplication()
    private var pageGoesBack = false
    private val container = ModalContentViewContainer(context)
    /**
     * Taken from the wrapper's layout params so the assertions watch the behavior the container
     * moves.
     */
    private val sheet = (container.findViewById<View>(R.id.modal_view_wrapper).layoutParams as CoordinatorLayout.LayoutParams)
        .behavior as BottomSheetBehavior<*>

    init {
        container.setContent(object : ModalContent {
            private val view = View(context)
            override fun getView() = view
            // Returns the current value of pageGoesBack, so a test decides whether the content
            // itself consumes the next back press.
            override fun onBackPressed() = pageGoesBack
            override fun onShow() = Unit
            override fun onHide() = Unit
        })
    }

    @Test
    fun backGoesFirstToTheContentThenHidesTheShownSheetAndPassesOnOnceItIsHidden() {
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        container.show()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        pageGoesBack = true
        // While the content handles back, the container reports the press as handled and leaves
        // the sheet expanded.
        assertTrue(container.onBackPressed())
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)

        pageGoesBack = false
        assertTrue(container.onBackPressed())
        // Once the content declines, the same press hides the sheet and still counts as handled.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        // With the sheet already hidden, back is not consumed, and false leaves the press to the
        // caller.
        assertFalse(container.onBackPressed())
    }

    @Test
    fun aTapOnTheShadowClosesTheSheetUnlessItsOptionsForbidClosing() {
        val shadow = container.findViewById<View>(R.id.modal_view_shadow)
        container.setModalViewOptions(ModalViewOptions(0f, 0f, null, 0.5f, disableClose = true))
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        shadow.performClick()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        // With disableClose set, a shadow tap leaves the sheet open and the sheet is not hideable
        // at all.
        assertFalse(sheet.isHideable)

        container.setModalViewOptions(ModalViewOptions(0f, 0f, null, null, disableClose = false))
        shadow.performClick()
        // New options without disableClose make the same tap hide the sheet.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
    }
}
