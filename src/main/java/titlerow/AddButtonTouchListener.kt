package titlerow

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** Takes a tap on the title button drawn in [buttonBounds], while [isButtonVisible], to [onClick]. */
class AddButtonTouchListener(
    context: Context,
    private val buttonBounds: Rect,
    private val onClick: () -> Unit,
) : RecyclerView.SimpleOnItemTouchListener() {

    var isButtonVisible = false

    private fun onButton(event: MotionEvent) = isButtonVisible && buttonBounds.contains(event.x.toInt(), event.y.toInt())

    // A touch that starts on the button is the button's until it ends.
    override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent) =
        event.actionMasked == MotionEvent.ACTION_DOWN && onButton(event)

    override fun onTouchEvent(recyclerView: RecyclerView, event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_UP && onButton(event)) onClick()
    }
}
