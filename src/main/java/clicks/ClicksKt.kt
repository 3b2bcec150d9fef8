package clicks

import android.os.SystemClock
import android.view.View

/** Runs action on each tap of the view. */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/** Runs action on a tap, ignoring further taps for half a second (a double tap acts once). */
fun View.throttleFirstClick(action: () -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last.let { it == null || now - it >= THROTTLE_MS }) {
            last = now
            action()
        }
    }
}

private const val THROTTLE_MS = 500L

/** The same tap handler under the name the station screens use. */
fun View.click(action: () -> Unit) = throttleFirstClick(action)

/** The same tap handler under the name the order screens use. */
fun View.clickView(action: () -> Unit) = throttleFirstClick(action)

/** The throttled tap handler, handed the tapped view. */
fun View.setClickAction(action: (View) -> Unit) = throttleFirstClick { action(this) }

/** The same tap handler under the name the search-on-route screens use. */
fun View.setClickListener(action: () -> Unit) = throttleFirstClick(action)
