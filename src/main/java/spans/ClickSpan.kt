package spans

import android.text.style.ClickableSpan
import android.view.View

/** A span that runs [onClick] when its text is tapped. */
class ClickSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()
}
