/*
 * Builds the refuel details screen with a bill list, or none, under the EXTRA_BILL_ITEMS extra and
 * checks what it does with it. Each test opens it through open, which runs the activity's full
 * setup, so the list is bound before any assertion.
 */
package ru.elranor.android.sdk.navigator

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.BillItemType
import ru.elranor.android.sdk.navigator.view.views.refuelcompleted.RefuelDetailsActivity
import ru.yandex.mobile.gasstations.R

/** The bill of a finished refuel: one row an item, a separator as a line; no items close the screen. */
@RunWith(RobolectricTestRunner::class)
class RefuelDetailsTest {

    private fun open(items: ArrayList<BillItem>?) = Robolectric.buildActivity(
        RefuelDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), RefuelDetailsActivity::class.java).putExtra("EXTRA_BILL_ITEMS", items),
    ).setup().get()

    @Test
    fun theBillShowsEachItem() {
        val activity = open(arrayListOf(
            BillItem("AI-95", description = "20 l"),
            BillItem(type = BillItemType.Separator),
            BillItem("Total", description = "1 050 ₽", type = BillItemType.Total),
        ))
        // RecyclerView creates no child rows until it is laid out, so it is measured and given a
        // 1000 by 2000 frame; without this getChildAt would return null.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1000, 2000) }

        assertEquals(3, list.adapter!!.itemCount)
        // Child 2 is the Total row: the separator counts as a row of its own, so three items make
        // three children.
        assertEquals("1 050 ₽", list.getChildAt(2).findViewById<TextView>(R.id.billDescriptionTv).text.toString())
    }

    @Test
    fun withoutItemsTheScreenCloses() {
        // A null extra is the no-items case: the activity must already be finishing once setup
        // returns.
        assertTrue(open(null).isFinishing)
    }
}
