/*
 * Watches the view's window for the input method appearing or vanishing, checked on each global
 * layout pass, and tells listeners only about changes. The layout listener is attached when the
 * first listener is added and removed with the last one, so the shown flag stays current only
 * while someone listens.
 */
package keyboard

import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Tells its listeners when the soft keyboard over [view]'s window shows or hides, as the window's insets say. */
class KeyboardObserver(private val view: View) {

    fun interface Listener {
        fun onKeyboardVisibilityChanged(shown: Boolean)
    }

    /**
     * A LinkedHashSet keeps listeners in the order they were added and ignores a second add of the
     * same one.
     */
    private val listeners = LinkedHashSet<Listener>()
    private var shown = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val now = isKeyboardShown()
        if (now != shown) {
            shown = now
            // The copy made by toList lets a listener add or remove listeners during its callback
            // without breaking the loop.
            listeners.toList().forEach { it.onKeyboardVisibilityChanged(now) }
        }
    }

    /**
     * Null insets, as before the view is attached, count as hidden.
     */
    fun isKeyboardShown(): Boolean = ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) == true

    fun addListener(listener: Listener) {
        if (listeners.isEmpty()) {
            // The state is read again before attaching, so the first layout pass reports only a
            // real change.
            shown = isKeyboardShown()
            view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
