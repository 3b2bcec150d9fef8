/*
 * Reads an activity's keyboard state from the root insets of its decor view. Hiding goes through
 * the context-based helper.
 */
package keyboard

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Whether the window shows a keyboard. */
sealed interface KeyboardState {
    object Hidden : KeyboardState

    sealed interface Shown : KeyboardState {
        object Soft : Shown
    }
}

object KeyboardUtils {

    fun getKeyboardState(activity: Activity): KeyboardState {
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView)
        // Null insets count as Hidden, and Soft is the only Shown state ever returned.
        return if (insets?.isVisible(WindowInsetsCompat.Type.ime()) == true) KeyboardState.Shown.Soft else KeyboardState.Hidden
    }

    fun hideKeyboard(view: View) = view.context.hideKeyboard(view)
}
