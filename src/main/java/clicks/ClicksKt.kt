package clicks

import android.os.SystemClock
import android.view.View

/** Runs action on each tap of the view. */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/** Runs action on a tap, ignoring further taps for half a second (a double tap acts once). */
fun View.throttleFirstClick(action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= THROTTLE_MS) {
            last = now
            action()
        }
    }
}

private const val THROTTLE_MS = 500L
