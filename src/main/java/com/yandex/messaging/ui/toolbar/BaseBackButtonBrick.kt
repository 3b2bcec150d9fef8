/*
 * Builds a back button as a frame of Dimens.dp(48) by Dimens.dp(56) holding a centred
 * Dimens.dp(24) square icon made by ImageViewFactory. Tapping anywhere on the frame calls
 * router.back(). The frame carries the content description for accessibility.
 */
package com.yandex.messaging.ui.toolbar

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yandex.dsl.bricks.BrickBuilder
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.FrameLayoutScope
import com.yandex.messaging.navigation.Router
import metrics.Dimens
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import viewdsl.LayoutScope
import viewdsl.IncludeTarget

class BaseBackButtonBrick(activity: Activity, private val router: Router) : BrickBuilder(activity) {
    override fun LayoutScope.createRootView(): View {
        val layout = FrameLayoutScope(ContextHelper.wrap((this as BrickBuilder).ctx, 0))
        // The frame is included into the surrounding scope only when that scope is an
        // IncludeTarget. Otherwise it is just built and returned.
        if (this is IncludeTarget) {
            include(layout)
        }

        // The cast below throws unless the frame yields FrameLayout params. The fixed sizes
        // replace the WRAP_CONTENT passed here.
        val rootParams = layout.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (rootParams as FrameLayout.LayoutParams).apply {
            width = Dimens.dp(48)
            height = Dimens.dp(56)
        }
        layout.layoutParams = rootParams

        // Passing 0 for both style arguments sends ImageViewFactory down its default-style table,
        // which yields an AppCompatImageView.
        val backIcon = ImageViewFactory(ContextHelper.wrap(layout.ctx, 0), 0, 0)
        // The child is added first and gets its FrameLayout params afterwards, from the same
        // frame's createLayoutParams.
        layout.addChild(backIcon)
        backIcon.setImageResource(R.drawable.msg_ic_back)
        val iconParams = layout.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (iconParams as FrameLayout.LayoutParams).apply {
            width = Dimens.dp(24)
            height = Dimens.dp(24)
            // Gravity.CENTER places the 24-by-24 icon in the middle of the 48-by-56 frame instead
            // of its top-left corner.
            gravity = Gravity.CENTER
        }
        backIcon.layoutParams = iconParams

        // The click handler and the description go on the frame rather than the icon, so the whole
        // 48-by-56 area is the touch target that accessibility services announce.
        ViewBindings.onClick(layout) { router.back() }
        layout.contentDescription = layout.context.getString(R.string.toolbar_back_button_create_chat_content_desc)
        return layout
    }
}
