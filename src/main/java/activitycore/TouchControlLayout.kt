package activitycore

import android.content.Context
import android.widget.FrameLayout
import viewdsl.ChildScope

/** The messenger activity's root frame, built in code. */
class TouchControlLayout(context: Context) : FrameLayout(context), ChildScope<FrameLayout.LayoutParams> {
    override fun createLayoutParams(width: Int, height: Int) = FrameLayout.LayoutParams(width, height)
}
