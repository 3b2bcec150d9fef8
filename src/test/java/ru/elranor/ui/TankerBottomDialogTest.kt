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
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.navigation.dismissTankerBottomDialogWithCallback
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.GasStationsScreens
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.view.main.prices.PricesFilterBottomDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TankerBottomDialogTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The map screen's price filter is one of the sheets: it opens with its content, and closing hides the sheet first. */
    @Test
    fun sheetOpensWithItsContentAndDismissHidesItFirst() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.mainRouter.navigate(GasStationsScreens.PricesFilterScreen(listOf(Fuel("a95", "AI-95", "95"))))
        idle()
        val filter = main.supportFragmentManager.fragments.filterIsInstance<PricesFilterBottomDialog>().single()
        val sheet = filter.dialog as TankerBottomDialog
        assertTrue(sheet.isShowing)
        assertTrue(filter.requireView().isAttachedToWindow)
        val states = mutableListOf<Int>()
        val shown = sheet.onDialogStateChanged
        sheet.onDialogStateChanged = { states += it; shown(it) }

        var dismissed = false
        filter.dismissTankerBottomDialogWithCallback { dismissed = true }
        idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, states.last())
        assertTrue(dismissed)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun listItemReadsItsAttributesAtTheirIndices() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val themed = ContextThemeWrapper(activity, R.style.AppTheme)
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
