/*
 * Three listeners tie a tooltip bubble to its anchor view. The pre-draw one moves the popup and
 * its arrow before each frame, and the attach-state one hides the bubble when the anchor is
 * detached. The dismiss one removes the other two from the anchor and clears the bubble's popup
 * window before calling its onDismiss.
 */
package bubblelisteners

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.PopupWindow
import bubbleanchors.AnchorBoundsProvider
import bubbleanchors.AnchorPositionProvider
import com.yandex.bank.widgets.tooltip.TooltipPopupBubble
import com.yandex.bank.widgets.tooltip.TooltipPopupBubble.PreferredGravity
import com.yandex.bank.widgets.tooltip.TooltipPopupBubble.PreferredPosition

/**
 * Keeps the bubble beside its anchor on each draw: above the anchor (TOP, or AUTO when there is room
 * above), else below, aligned by the bubble's gravity, the arrow under the anchor's centre.
 */
class BubblePreDrawListener(
    private val bubble: TooltipPopupBubble,
    private val arrow: ImageView,
    private val anchor: View,
    private val content: View
) : ViewTreeObserver.OnPreDrawListener {

    private val positionProvider = AnchorPositionProvider(anchor, content)
    private val boundsProvider = AnchorBoundsProvider(anchor, content)

    override fun onPreDraw(): Boolean {
        // No window means the bubble is not shown; returning true lets the frame draw anyway.
        val window = bubble.popupWindow ?: return true
        val (anchorX, anchorY) = positionProvider.position().let { it[0] to it[1] }
        val bounds = boundsProvider.bounds()
        // Before its first layout the content has no width, so it is measured unbounded to get the
        // size it wants.
        if (content.width == 0) content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = content.width.takeIf { it > 0 } ?: content.measuredWidth
        val height = content.height.takeIf { it > 0 } ?: content.measuredHeight
        val above = when (bubble.position) {
            PreferredPosition.TOP -> true
            PreferredPosition.BOTTOM -> false
            // AUTO goes above only when the bubble plus the offset fits below the top of the
            // visible frame.
            PreferredPosition.AUTO -> anchorY - height - bubble.offset >= bounds.top
        }
        val y = if (above) anchorY - height - bubble.offset else anchorY + anchor.height + bubble.offset
        val x = when (bubble.gravity) {
            PreferredGravity.START -> anchorX
            PreferredGravity.CENTER -> anchorX + (anchor.width - width) / 2
            PreferredGravity.END -> anchorX + anchor.width - width
        }.coerceIn(bounds.left, maxOf(bounds.left, bounds.right - width))
        // Places the arrow's centre under the anchor's centre: with the anchor at x 100 and 40
        // wide, the bubble at x 80 and the arrow 16 wide, this is 100 + 20 - 80 - 8 = 32.
        arrow.translationX = (anchorX + anchor.width / 2 - x - arrow.width / 2).toFloat()
        arrow.rotation = if (above) 0f else 180f
        // A width and height of -1 keep the window's current size.
        if (window.isShowing) window.update(x, y, -1, -1)
        return true
    }
}

/** Takes the bubble down when its anchor leaves the window. */
class BubbleAttachStateListener(private val bubble: TooltipPopupBubble) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) = Unit

    override fun onViewDetachedFromWindow(v: View) = bubble.hide()
}

/** Once the bubble is down: stops following its anchor and tells the tooltip's owner. */
class BubbleDismissListener(private val bubble: TooltipPopupBubble) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        bubble.anchor?.let { anchor ->
            bubble.preDrawListener?.let { anchor.viewTreeObserver.removeOnPreDrawListener(it) }
            bubble.attachStateListener?.let { anchor.removeOnAttachStateChangeListener(it) }
        }
        bubble.popupWindow = null
        bubble.onDismiss()
    }
}
