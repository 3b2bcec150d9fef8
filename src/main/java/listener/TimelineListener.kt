package listener

import androidx.recyclerview.widget.RecyclerView
import ru.elranor.android.sdk.navigator.view.views.refuellershift.duration.timeline.TimelineView

/** When the timeline comes to rest, hands its owner the span from the first cell to the snapped one. */
internal class TimelineListener(private val view: TimelineView) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val position = view.snapPosition.takeIf { it in view.items.indices } ?: return
        view.onItemSnapped(view.items.first().millis, view.items[position].millis)
        recyclerView.invalidateItemDecorations()
    }
}
