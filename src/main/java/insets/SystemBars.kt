/*
 * Reads the status bar's state from the decor view's root insets.
 */
package insets

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** The status bar as an activity shows it. */
object SystemBars {
    sealed interface State {
        data class Visible(val height: Int) : State
        object Hidden : State
    }
}

object SystemBarsResolver {
    fun resolve(activity: Activity): SystemBars.State {
        // No root insets yet counts as Hidden.
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView) ?: return SystemBars.State.Hidden
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        // A bar reported visible with a top inset of 0 is still Hidden; with a 63 px inset it is
        // Visible(63).
        return if (insets.isVisible(WindowInsetsCompat.Type.statusBars()) && top > 0) {
            SystemBars.State.Visible(top)
        } else {
            SystemBars.State.Hidden
        }
    }
}
