package insets

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Which system-bar insets a view takes as padding. */
class InsetsPaddings {
    internal var top = false
    internal var bottom = false

    fun applyTopInset() {
        top = true
    }

    fun applyBottomInset() {
        bottom = true
    }

    fun top() = applyTopInset()

    fun bottom() = applyBottomInset()

    fun paddingTop() = applyTopInset()

    fun paddingBottom() = applyBottomInset()
}

/** Pads the view by the system bars' insets on the sides [block] names, on every insets pass. */
fun View.applyInsets(block: InsetsPaddings.() -> Unit) {
    val sides = InsetsPaddings().apply(block)
    val start = intArrayOf(paddingTop, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            view.paddingLeft,
            start[0] + if (sides.top) bars.top else 0,
            view.paddingRight,
            start[1] + if (sides.bottom) bars.bottom else 0
        )
        insets
    }
}

/** Hands the system bars' insets of the sides [block] names to [onApply] (zero for the others), on every insets pass. */
fun View.applyInsets(onApply: (Insets) -> Unit, block: InsetsPaddings.() -> Unit) {
    val sides = InsetsPaddings().apply(block)
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        onApply(Insets.of(0, if (sides.top) bars.top else 0, 0, if (sides.bottom) bars.bottom else 0))
        insets
    }
}

/** Hands the system bars' insets to [onApply]; they stop here when [consume] says so. */
fun View.applySystemInsets(onApply: (Insets) -> Unit, consume: () -> Boolean) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        onApply(insets.getInsets(WindowInsetsCompat.Type.systemBars()))
        if (consume()) WindowInsetsCompat.CONSUMED else insets
    }
}
