/*
 * Lays out the messenger screen as a FrameLayout holding two brick slots: a full-size content slot
 * and an auth slot that starts hidden at zero size. The init block builds both slot views through
 * the shared factories before layout() runs, and layout() then places those same views.
 */
package com.yandex.messaging.navigation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yandex.bricks.BrickSlot2
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.FrameLayoutScope
import contexts.ContextHelper
import ru.yandex.mobile.gasstations.R
import viewdsl.IncludeTarget
import viewdsl.LayoutScope

class MessengerFragmentUi(
    activity: Activity,
    contentViewId: Int
) : LayoutUi(activity) {
    val contentBrickSlot: BrickSlot2
    val authBrickSlot: BrickSlot2

    init {
        // Views are attached to a parent only when this UI itself collects created views
        val addsToParent = (this as Any) is IncludeTarget

        // Zero style values make the factory build a plain BrickSlotView on the wrapped context.
        val contentView = ContentBrickSlotFactory.instance(ContextHelper.wrap(ctx, 0), 0, 0)
        if (contentViewId != View.NO_ID) {
            contentView.id = contentViewId
        }
        if (addsToParent) {
            ((this as Any) as IncludeTarget).include(contentView)
        }
        contentBrickSlot = BrickSlot2(contentView)

        val authView = AuthBrickSlotFactory.instance(ContextHelper.wrap(ctx, 0), 0, 0)
        authView.id = R.id.auth_brick_slot
        if (addsToParent) {
            ((this as Any) as IncludeTarget).include(authView)
        }
        val authSlot = BrickSlot2(authView)
        // The auth slot starts GONE, so only the content slot takes part in layout until that
        // visibility changes.
        authView.visibility = View.GONE
        authBrickSlot = authSlot
    }

    override fun LayoutScope.layout(): View {
        // Casting the scope receiver to LayoutUi requires this to run in a scope that is a
        // LayoutUi, whose context the frame wraps.
        val frameLayout = FrameLayoutScope(ContextHelper.wrap((this as LayoutUi).ctx, 0))
        if (this is IncludeTarget) {
            include(frameLayout)
        }
        frameLayout.addChild(contentBrickSlot.view) {
            layoutParams = (frameLayout.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ) as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        frameLayout.addChild(authBrickSlot.view) {
            layoutParams = (frameLayout.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ) as FrameLayout.LayoutParams).apply {
                // The auth view is added after the content view, so it sits above it in the frame,
                // but at zero width and height it takes no space.
                width = 0
                height = 0
            }
        }
        return frameLayout
    }
}
