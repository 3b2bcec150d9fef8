package com.yandex.bank.widgets.tooltip

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import images.ImageModel

/**
 * What a tooltip shows and where, with the window that shows it while it is up ([popupWindow]) and
 * the [anchor] it points at.
 */
class TooltipPopupBubble(
    val context: Context,
    val title: String?,
    val subtitle: String?,
    val backgroundColor: Int,
    val textColor: Int,
    val onClick: () -> Unit,
    val onDismiss: () -> Unit,
    val padding: Int,
    val offset: Int,
    val position: PreferredPosition,
    val gravity: PreferredGravity,
    val cancelable: Boolean,
    val focusable: Boolean,
    val gravityOverride: Int?,
    val cornerRadius: Int,
    val textAppearance: Int?,
    val image: ImageModel?,
    val linkText: String? = null
) {
    var popupWindow: PopupWindow? = null
    var pendingState: Any? = null
    var anchor: View? = null
    var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    var attachStateListener: View.OnAttachStateChangeListener? = null

    /** Gives [textView] the bubble's text colour. */
    fun applyTextStyle(textView: TextView) {
        textView.setTextColor(textColor)
    }

    /** Takes the bubble down. */
    fun hide() {
        popupWindow?.dismiss()
    }

    enum class PreferredPosition { TOP, BOTTOM, AUTO }

    enum class PreferredGravity { START, CENTER, END }
}
