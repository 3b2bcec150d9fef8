/*
 * Checks how ModalView sizes a sheet inside a 500 by 1000 CoordinatorLayout whose child container
 * has 100 pixels of top padding. openModal attaches the container with a ModalViewBehavior, lays
 * the parent out, wraps the container in a ModalView with the size under test, sets a content that
 * ignores back, and lays out again.
 */
package com.yandex.plus.home.webview.container.modal

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import modal.ModalContent
import modal.ModalViewHeight
import modal.ModalViewOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModalViewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val parent = CoordinatorLayout(context)
    private val container = FrameLayout(context).apply { setPadding(0, 100, 0, 0) }

    private fun layOut() {
        // Exact specs pin the parent at 500 by 1000, so the expected heights do not depend on the
        // screen Robolectric provides.
        parent.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY))
        parent.layout(0, 0, 500, 1000)
    }

    private fun content() = object : ModalContent {
        private val view = View(context)
        override fun getView() = view
        override fun onBackPressed() = false
        override fun onShow() = Unit
        override fun onHide() = Unit
    }

    private fun openModal(size: ModalViewHeight?): ModalView {
        parent.addView(container, CoordinatorLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            behavior = ModalViewBehavior<View>(context, null)
        })
        layOut()
        return ModalView(container).apply {
            sizeConfig = ModalViewOptions(0f, 0f, size, null, null)
            setContent(content())
            // A second pass after the size config and content are set, so the behavior's height is
            // computed with them.
            layOut()
        }
    }

    @Test
    fun percentSizedSheetTakesThatShareOfTheContainerBelowItsPadding() {
        val modal = openModal(ModalViewHeight.Percent(50))
        // Half size with a 1000-pixel parent and 100 pixels of top padding is expected to give a
        // modalHeight of 550, short of full height.
        assertEquals(550, modal.getBehavior.modalHeight)
        assertFalse(modal.isFullHeight)
    }

    @Test
    fun sheetTallerThanItsContainerIsFullHeight() {
        val modal = openModal(ModalViewHeight.Fixed(5000))
        // 5000 pixels is more than the 1000-pixel parent can show, so the sheet counts as full
        // height.
        assertTrue(modal.isFullHeight)
    }
}
