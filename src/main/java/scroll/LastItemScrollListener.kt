/*
 * Checks, after every scroll, whether the layout manager's last visible position is the adapter's
 * final row.
 */
package scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Calls [onLastItemShown] on each scroll that shows the list's last row. */
class LastItemScrollListener(private val onLastItemShown: () -> Unit) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Other layout managers never fire.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = recyclerView.adapter?.itemCount ?: return
        // With 10 rows, it fires once position 9 shows; empty lists never fire.
        if (count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1) onLastItemShown()
    }
}
