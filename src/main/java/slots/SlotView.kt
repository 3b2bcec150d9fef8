package slots

import android.content.Context
import android.widget.FrameLayout

/** The view of a slab slot: it holds the view of the slab put into it. */
class SlotView(context: Context) : FrameLayout(context)
