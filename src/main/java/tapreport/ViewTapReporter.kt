package tapreport

import android.view.View
import com.yandex.messaging.profile.TapTracker

/** Tells [tracker] of each tap on [root]'s views. */
class ViewTapReporter(private val root: View, private val tracker: TapTracker) {
    fun onTap(x: Float, y: Float) = tracker.onTap(root.javaClass.simpleName, x, y)
}
