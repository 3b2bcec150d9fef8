package listeners

import androidx.recyclerview.widget.RecyclerView

/**
 * Added after the stories pager jumps to the tapped story: once that jump has settled, the pager's
 * list drops any scroll left over from it, so the first swipe starts from the story shown.
 */
class ScrollResetListener(private val recyclerView: RecyclerView) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.stopScroll()
            recyclerView.removeOnScrollListener(this)
        }
    }
}
