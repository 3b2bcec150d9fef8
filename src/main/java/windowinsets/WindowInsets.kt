package windowinsets

import android.graphics.Rect
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** The insets of the system bars. */
public fun WindowInsetsCompat.systemInsets(): Insets = getInsets(WindowInsetsCompat.Type.systemBars())

/** Calls [listener] with each insets the view gets and the paddings it had when this was set. */
public fun View.setInsetsListener(listener: (View, WindowInsetsCompat, Rect) -> WindowInsetsCompat) {
    val initialPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets -> listener(view, insets, initialPadding) }
    ViewCompat.requestApplyInsets(this)
}
