package ru.brarinor.flutter_yandex_mapkit.rxstuff

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Lets at most one action through per interval: an action that comes sooner waits until the
 * interval is over, replacing any action still waiting. A passed-through action runs at once.
 */
class Debouncer(private val intervalMs: Long = 100L) {
    val handler = Handler(Looper.getMainLooper())
    var lastEmitTime = 0L
    var pendingAction: (() -> Unit)? = null

    fun debounce(action: () -> Unit, passThrough: Boolean) {
        val now = SystemClock.uptimeMillis()
        if (passThrough || now - lastEmitTime >= intervalMs) {
            handler.removeCallbacksAndMessages(null)
            pendingAction = null
            lastEmitTime = now
            action()
            return
        }
        val waiting = pendingAction
        pendingAction = action
        if (waiting == null) handler.postAtTime({
            pendingAction?.let { lastEmitTime = SystemClock.uptimeMillis(); pendingAction = null; it() }
        }, lastEmitTime + intervalMs)
    }

    fun submit(action: () -> Unit, passThrough: Boolean) = debounce(action, passThrough)
}
