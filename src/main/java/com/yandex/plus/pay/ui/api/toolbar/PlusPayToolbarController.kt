/*
 * Renders a ToolbarState onto the toolbar's avatar, points badge and close button. Child views are
 * resolved and the avatar gradient is applied once, at construction; render may then be called for
 * each new state. A state that matches neither known subtype leaves that view unchanged.
 */
package com.yandex.plus.pay.ui.api.toolbar

import android.view.View
import android.widget.ImageButton
import badgestate.BadgeState
import binding.ViewBindingDelegate
import com.yandex.plus.ui.core.PlusAvatarImageView
import com.yandex.plus.pay.ui.api.badge.PlusPaySimpleBadgeView
import com.yandex.plus.pay.ui.api.badge.PlusPaySimpleBadgeViewController
import drawables.PayToolbarRouter
import imageloader.ImageLoader
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R
import toolbarstate.ToolbarAvatarState
import toolbarstate.ToolbarState
import viewutils.setOnClickAction

internal class PlusPayToolbarController(
    view: PlusPayToolbar,
    drawableFactory: PayToolbarRouter,
    private val imageLoader: ImageLoader,
    private val actionHandler: () -> Unit,
) {

    // Views are resolved by id; a view of the wrong type fails naming the property.
    private val avatarImage: PlusAvatarImageView by ViewBindingDelegate { property: KProperty<*> ->
        try {
            view.findViewById<View>(R.id.plus_pay_toolbar_avatar_image) as PlusAvatarImageView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val closeButton: ImageButton by ViewBindingDelegate { property: KProperty<*> ->
        try {
            view.findViewById<View>(R.id.plus_pay_toolbar_close_button) as ImageButton
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    /**
     * Built eagerly, with the same factory that supplies the avatar gradient.
     */
    private val badgeController: PlusPaySimpleBadgeViewController = PlusPaySimpleBadgeViewController(
        view.findViewById<PlusPaySimpleBadgeView>(R.id.plus_pay_toolbar_simple_badge),
        drawableFactory
    )

    init {
        // Set once here rather than in render, so the gradient stays the same across state
        // changes.
        val gradientDrawable = drawableFactory.createGradientDrawable(view.context)
        avatarImage.setGradientDrawable(gradientDrawable)
    }

    fun render(state: ToolbarState) {
        val avatarState = state.avatarState
        if (avatarState is ToolbarAvatarState.Avatar) {
            avatarImage.setPlusStroked(avatarState.plusStroked)
            avatarImage.visibility = View.VISIBLE
            imageLoader.load(avatarState.avatar).into(avatarImage)
        } else if (avatarState is ToolbarAvatarState.Empty) {
            // INVISIBLE, unlike GONE, keeps the avatar's space in the layout.
            avatarImage.visibility = View.INVISIBLE
        }

        val badgeState = state.badgeState
        if (badgeState is BadgeState.Badge) {
            badgeController.apply {
                simpleBadge.visibility = View.VISIBLE
                // One formatted string feeds both the accessibility label and the visible text, so
                // the two always match.
                val formattedPointsCount = decimalFormat.format(badgeState.pointsCount)
                simpleBadge.contentDescription = simpleBadge.context.getString(
                    R.string.PlusBadge_PointsCount_AccessibilityLabel,
                    formattedPointsCount
                )
                badgeText.text = formattedPointsCount
            }
        } else if (badgeState is BadgeState.None) {
            // GONE takes the badge out of the layout, whereas the empty avatar is only hidden.
            badgeController.simpleBadge.visibility = View.GONE
        }

        // The listener is reset on every render; actionHandler is fixed at construction, so each
        // call installs an equivalent action.
        closeButton.setOnClickAction {
            actionHandler()
        }
    }
}
