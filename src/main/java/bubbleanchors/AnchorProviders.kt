package bubbleanchors

import android.graphics.Rect
import android.view.View

/** Where [anchor] is on the screen, for a bubble whose content is [content]. */
class AnchorPositionProvider(private val anchor: View, private val content: View) {
    fun position(): IntArray = IntArray(2).also { anchor.getLocationOnScreen(it) }
}

/** The screen area a bubble with [content] may take beside [anchor]: the anchor's window. */
class AnchorBoundsProvider(private val anchor: View, private val content: View) {
    fun bounds(): Rect = Rect().also { anchor.rootView.getWindowVisibleDisplayFrame(it) }
}
