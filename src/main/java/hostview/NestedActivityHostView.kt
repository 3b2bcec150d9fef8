package hostview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The view an activity's whole UI hangs from. */
class NestedActivityHostView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr)
