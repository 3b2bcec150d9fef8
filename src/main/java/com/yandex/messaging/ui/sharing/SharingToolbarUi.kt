/*
 * Provides a sharing variant of the messenger toolbar that adds a hidden icon and a bold message
 * label to the base toolbar. Both views are built in field initializers through the image and text
 * view factories, and customLayout then gives each of them its Toolbar layout parameters.
 */
package com.yandex.messaging.ui.sharing

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarUi
import contexts.ContextHelper
import metrics.Dimens
import ru.yandex.mobile.gasstations.R
import dagger.Lazy
import viewdsl.IncludeTarget
import viewdsl.ChildScope

class SharingToolbarUi(
    activity: Activity,
    config: MessengerToolbarUi.ToolbarConfig,
    counterBrick: Lazy<BaseBackButtonBrick>
) : MessengerToolbarUi(activity, config, counterBrick) {

    /**
     * The factory is called with zero attr and style, so it returns an AppCompatImageView and the
     * cast to ImageView below succeeds.
     */
    val icon: ImageView = ImageViewFactory(ContextHelper.wrap(ctx, 0), 0, 0).let { view ->
        // A UI that collects its views gets the new view handed over
        if ((this as Any) is IncludeTarget) (this as IncludeTarget).include(view)
        view as ImageView
    }.apply {
        // The icon starts hidden, so it takes no room in the toolbar until something makes it
        // visible.
        visibility = View.GONE
    }

    /**
     * Zero attr and style likewise make the text factory return an AppCompatTextView, which
     * satisfies the TextView cast.
     */
    val message: TextView = TextViewFactory(ContextHelper.wrap(ctx, 0), 0, 0).let { view ->
        if ((this as Any) is IncludeTarget) (this as IncludeTarget).include(view)
        view as TextView
    }.apply {
        compoundDrawablePadding = Dimens.dp(11)
        typeface = ResourcesCompat.getFont(context, R.font.ya_bold)
        setText(R.string.share_message)
        ViewBindings.setTextColorAttr(this, R.attr.messagingCommonTextPrimaryColor)
        // The plain textSize setter reads 16 as scaled pixels.
        textSize = 16f
    }

    override fun ChildScope<Toolbar.LayoutParams>.customLayout() {
        run {
            icon {
                layoutParams = this@customLayout.createLayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    marginStart = Dimens.dp(13)
                    marginEnd = 0
                    // This height replaces the WRAP_CONTENT given to createLayoutParams, so the
                    // icon slot is 56dp tall while its width still wraps.
                    height = Dimens.dp(56)
                }
            }
            message {
                layoutParams = this@customLayout.createLayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    marginEnd = Dimens.dp(16)
                }
            }
        }
    }
}
