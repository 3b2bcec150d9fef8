/*
 * Lists the rendering calls a badge presenter makes on its view: amount or text content, colours,
 * glyph position, visibility, click link, and an optional notification.
 */
package badgeview

import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage

/** The plus badge presenter's view. */
interface BadgeView {
    fun setAmount(amount: Double, isEnabled: Boolean)
    fun setColor(color: PlusThemedColor<PlusColor>?)
    fun setNotification(notification: Notification?)
    fun setGlyphPosition(glyphPosition: PlusBadgeInnerViewsPosition)
    fun setTextData(text: String, isEnabled: Boolean)
    fun hideNotification()
    fun setTextColor(color: PlusThemedColor<PlusColor.Color>?)
    fun setTitle(title: String?)
    fun setVisible(isVisible: Boolean)
    fun updateClickLink(link: String?)

    /**
     * Each notification, image or text, carries its own position, so the view can place it without
     * a separate call.
     */
    sealed class Notification {
        abstract val position: PlusBadgeInnerViewsPosition

        data class Image(val image: PlusThemedImage, override val position: PlusBadgeInnerViewsPosition) : Notification()

        data class Text(val text: String, override val position: PlusBadgeInnerViewsPosition) : Notification()
    }
}
