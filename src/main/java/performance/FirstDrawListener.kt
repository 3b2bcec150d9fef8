package performance

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver

/**
 * Calls [onFirstDraw] once, when [view] is first drawn.
 */
class FirstDrawListener(
    private val view: View,
    private val onFirstDraw: () -> Unit
) : ViewTreeObserver.OnDrawListener {

    private var drawn = false

    init {
        view.viewTreeObserver.addOnDrawListener(this)
    }

    override fun onDraw() {
        if (drawn) return
        drawn = true
        onFirstDraw()
        // A draw listener cannot be removed while the tree dispatches onDraw.
        Handler(Looper.getMainLooper()).post { view.viewTreeObserver.removeOnDrawListener(this) }
    }
}
