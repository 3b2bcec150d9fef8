/*
 * Inflates a notification layout into this ConstraintLayout, checks that its close button, icon
 * and title are present, and then exposes only the close button's click listener. The binding is
 * built while the view is constructed, so the layout is inflated and the background set before any
 * method can run. A missing child view makes construction throw.
 */
package com.yandex.bank.widgets.common.notifications

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.NotificationMediumBinding
import com.yandex.bank.widgets.common.banners.CloseBannerButtonView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.R.id as ViewIds
import viewutils.ViewFinder

class NotificationMediumView(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs, 0) {

    private val binding: NotificationMediumBinding = createBinding()

    private fun createBinding(): NotificationMediumBinding {
        // Inflating with this view as the root attaches the layout's children directly to it,
        // which is why the lookups below search this view.
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_notification_view_medium, this)
        // Tracks the view that is looked up, so a missing one can be reported by name
        var missingId = ViewIds.notificationCloseButton
        val closeButton = ViewFinder.findChildViewById<CloseBannerButtonView>(this, ViewIds.notificationCloseButton)
        // Views are checked in a fixed order (close button, icon, title), and missingId moves
        // forward before each lookup, so the first absent view is the one named in the exception.
        if (closeButton != null) {
            missingId = ViewIds.notificationIcon
            val icon = ViewFinder.findChildViewById<ImageView>(this, ViewIds.notificationIcon)
            if (icon != null) {
                missingId = ViewIds.notificationTitle
                val title = ViewFinder.findChildViewById<TextView>(this, ViewIds.notificationTitle)
                if (title != null) {
                    return NotificationMediumBinding(this, closeButton, icon, title).also {
                        // The background is applied only once all three views are found; on
                        // failure the constructor throws before it is set.
                        setBackgroundResource(R.drawable.bank_sdk_bg_notification_view_medium)
                    }
                }
            }
        }
        // Reached only when a lookup returned null; for example, if the icon is absent, missingId
        // holds notificationIcon and its resource name goes into the message.
        val resourceName = resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun setCloseButtonOnClickListener(onClickListener: View.OnClickListener) {
        binding.closeButton.setOnClickListener(onClickListener)
    }
}
