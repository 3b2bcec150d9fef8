package ru.elranor.recycler

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DividerItemDecorationTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The bottom (vertical) or right (horizontal) gap the decoration leaves after each of 4 items. */
    private fun gaps(decoration: RecyclerView.ItemDecoration, orientation: Int): List<Int> {
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, orientation, false)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(context).apply { layoutParams = RecyclerView.LayoutParams(50, 50) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
                override fun getItemCount() = 4
            }
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 1000)
        }
        return (0 until list.childCount).map { i ->
            Rect().also { decoration.getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) }
                .let { if (orientation == RecyclerView.VERTICAL) it.bottom else it.right }
        }
    }

    private val line = GradientDrawable().apply { setSize(6, 2) }

    @Test
    fun dividersGoBetweenItemsAfterAllOrWhereThePredicateSays() {
        assertEquals(listOf(2, 2, 2, 0), gaps(DividerItemDecoration(line), RecyclerView.VERTICAL))
        assertEquals(listOf(6, 6, 6, 0), gaps(DividerItemDecoration(line), RecyclerView.HORIZONTAL))
        assertEquals(listOf(2, 2, 2, 2), gaps(DividerItemDecoration(line, DividerItemDecoration.Mode.AllItems), RecyclerView.VERTICAL))
        assertEquals(
            listOf(0, 2, 0, 2),
            gaps(DividerItemDecoration(line, DividerItemDecoration.Mode.Predicate { it % 2 == 1 }), RecyclerView.VERTICAL)
        )
        assertEquals(listOf(0, 0, 0, 0), gaps(DividerItemDecoration(null), RecyclerView.VERTICAL))
    }
}
