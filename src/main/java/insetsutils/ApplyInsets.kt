package insetsutils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import viewutils.UnitConverter
import webviewpaddings.WebViewPaddings

/** The sides of the system bars' insets that [applyInsets] hands on. */
class InsetSides {
    internal val sides = mutableSetOf<String>()

    fun top() {
        sides += "top"
    }

    fun bottom() {
        sides += "bottom"
    }
}

/**
 * On every insets pass, hands [callback] the system bars' insets of the sides [block] names, in dp; the
 * insets are consumed only when [consume] is set.
 */
fun applyInsets(view: View, callback: (WebViewPaddings) -> Unit, consume: Boolean, block: InsetSides.() -> Unit) {
    val sides = InsetSides().apply(block).sides
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        fun dp(side: String, px: Int) = if (side in sides) UnitConverter.pxToDp(v.context, px) else 0
        callback(WebViewPaddings(0, dp("top", bars.top), 0, dp("bottom", bars.bottom)))
        if (consume) WindowInsetsCompat.CONSUMED else insets
    }
    ViewCompat.requestApplyInsets(view)
}
