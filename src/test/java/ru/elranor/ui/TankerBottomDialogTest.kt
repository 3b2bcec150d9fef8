package ru.elranor.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TankerBottomDialogTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val themed = ContextThemeWrapper(activity, R.style.AppTheme)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun sheetOpensWithItsContentAndDismissHidesItFirst() {
        val dialog = TankerBottomDialog(themed)
        val states = mutableListOf<Int>()
        var dismissed = false
        dialog.onDialogStateChanged = { states += it }
        dialog.onDismiss = { dismissed = true }
        val content = TextView(themed).apply { text = "Station" }
        dialog.setContentView(content)

        dialog.show()
        idle()
        assertTrue(content.isAttachedToWindow)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, states.last())

        dialog.dismiss()
        idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, states.last())
        assertTrue(dismissed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun listItemReadsItsAttributesAtTheirIndices() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.listItemTitle, "Payment")
            .addAttribute(R.attr.listItemShowArrow, "false")
            .build()
        val item = ListItemComponent(themed, attrs)

        assertEquals("Payment", item.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals(View.GONE, item.findViewById<View>(R.id.subtitleTv).visibility)
        assertEquals(View.GONE, item.findViewById<View>(R.id.arrowIv).visibility)
    }
}
