package com.yandex.messaging.ui.toolbar

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yandex.dsl.bricks.BrickBuilder
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.LayoutView
import com.yandex.messaging.navigation.Router
import dimens.Dimensions
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import viewdsl.LayoutScope
import viewdsl.ViewGroupScope

class BaseBackButtonBrick(activity: Activity, private val router: Router) : BrickBuilder(activity) {
    override fun LayoutScope.createRootView(): View {
        // The view is attached to a parent only inside a ViewGroup scope; otherwise the caller
        // must add the returned view.
        val layout = LayoutView(ContextHelper.wrap((this as BrickBuilder).ctx, 0))
        if (this is ViewGroupScope) {
            addChild(layout)
        }

        // The cast below throws unless LayoutView yields FrameLayout params. The fixed sizes
        // replace the WRAP_CONTENT passed here.
        val rootParams = layout.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (rootParams as FrameLayout.LayoutParams).apply {
            // A 48x56 dp frame around a 24 dp icon.
            width = Dimensions.dp(48)
            height = Dimensions.dp(56)
        }
        layout.layoutParams = rootParams

        // Both style arguments are zero, so the factory takes its unstyled branch and returns an
        // AppCompatImageView.
        val backIcon = ImageViewFactory(ContextHelper.wrap(layout.ctx, 0), 0, 0)
        layout.addChild(backIcon)
        backIcon.setImageResource(R.drawable.msg_ic_back)
        val iconParams = layout.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (iconParams as FrameLayout.LayoutParams).apply {
            width = Dimensions.dp(24)
            height = Dimensions.dp(24)
            gravity = Gravity.CENTER
        }
        backIcon.layoutParams = iconParams

        // The click handler and the description are set on the whole frame, not the icon, so the
        // full 48x56 dp area is the touch target and is announced as one control.
        ViewBindings.onClick(layout) { router.back() }
        layout.contentDescription = layout.context.getString(R.string.toolbar_back_button_create_chat_content_desc)
        return layout
    }
}
