package viewext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import metrics.dimenPx

/** A scope for the view's work: what runs in it is cancelled when the view leaves the window. */
fun View.createViewScope(dispatcher: CoroutineDispatcher): CoroutineScope {
    val scope = CoroutineScope(SupervisorJob() + dispatcher)
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit
        override fun onViewDetachedFromWindow(v: View) = scope.coroutineContext.cancelChildren()
    })
    return scope
}

fun View.dimenPx(@DimenRes id: Int): Int = context.dimenPx(id)

fun ViewGroup.inflateChild(@LayoutRes layout: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/** The view's accessibility label, built when a service asks for it. */
fun View.setAccessibilityLabelProvider(label: () -> String) {
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.contentDescription = label()
        }
    }
}

/** Passes on a click only when [intervalMs] have passed since the last one it passed on. */
class DebouncedClickListener(
    private val intervalMs: Long,
    private val action: (View) -> Unit,
) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = android.os.SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= intervalMs) {
            lastClickTime = now
            action(v)
        }
    }
}

/** Passes on the view's clicks, at most one in 400 ms. */
fun View.setDebounceOnClickListener(action: (View) -> Unit) = setOnClickListener(DebouncedClickListener(400L, action))

/** Shows the view, set up by [setup], when [show]; else hides it. */
inline fun <T : View> T.setupOrHide(show: Boolean, setup: T.() -> Unit) {
    visibility = if (show) View.VISIBLE else View.GONE
    if (show) setup()
}
