package locale

import android.view.View

/** Whether the view is laid out right to left. */
fun View.isRtl(): Boolean = layoutDirection == View.LAYOUT_DIRECTION_RTL
