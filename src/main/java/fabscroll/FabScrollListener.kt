package fabscroll

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Hides [fab] while the list scrolls down and shows it again when the list scrolls back up. */
class FabScrollListener(private val fab: FloatingActionButton) : RecyclerView.OnScrollListener() {

    /** Only a button this listener hid is shown again, so one kept hidden stays hidden. */
    private var hiddenByScroll = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && fab.isOrWillBeShown) {
            fab.hide()
            hiddenByScroll = true
        } else if (dy < 0 && hiddenByScroll) {
            fab.show()
            hiddenByScroll = false
        }
    }
}
