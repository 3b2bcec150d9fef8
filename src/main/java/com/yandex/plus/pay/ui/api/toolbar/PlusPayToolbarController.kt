package com.yandex.plus.pay.ui.api.toolbar

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.i_2
import badgestate.BadgeUiState
import com.yandex.plus.pay.ui.api.avatar.PlusAvatarImageView
import com.yandex.plus.pay.ui.api.badge.PlusPaySimpleBadgeView
import com.yandex.plus.pay.ui.api.badge.PlusPaySimpleBadgeViewController
import drawables.PayToolbarRouter
import imageloading.ImageLoader
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R
import toolbarstate.AvatarUiState
import toolbarstate.DefaultUiCameraModeViewImpl
import viewutils.setOnClickAction

internal class PlusPayToolbarController(
    view: PlusPayToolbar,
    drawableFactory: PayToolbarRouter,
    private val imageLoader: ImageLoader,
    private val actionHandler: () -> Unit,
) {

    // Views are resolved by id; a view of the wrong type fails naming the property.
    private val avatarImage: PlusAvatarImageView by i_2 { property: KProperty<*> ->
        try {
            view.findViewById<View>(R.id.plus_pay_toolbar_avatar_image) as PlusAvatarImageView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val closeButton: ImageButton by i_2 { property: KProperty<*> ->
        try {
            view.findViewById<View>(R.id.plus_pay_toolbar_close_button) as ImageButton
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    /**
     * The badge is looked up while the controller is constructed, so the toolbar must already
     * contain it.
     */
    private val badgeController: PlusPaySimpleBadgeViewController = PlusPaySimpleBadgeViewController(
        view.findViewById<PlusPaySimpleBadgeView>(R.id.plus_pay_toolbar_simple_badge),
        drawableFactory
    )

    /**
     * The gradient is applied once here, not on each render.
     */
    init {
        val gradientDrawable = drawableFactory.createGradientDrawable(view.context)
        avatarImage.setGradientDrawable(gradientDrawable)
    }

    fun render(state: DefaultUiCameraModeViewImpl) {
        val avatarState = state.avatarState
        if (avatarState is AvatarUiState.Visible) {
            avatarImage.setPlusStroked(avatarState.plusStroked)
            avatarImage.visibility = View.VISIBLE
            imageLoader.load(avatarState.avatar).into(avatarImage)
        } else if (avatarState is AvatarUiState.Gone || avatarState is AvatarUiState.Hidden) {
            avatarImage.visibility = View.INVISIBLE
        }

        val badgeState = state.badgeState
        if (badgeState is BadgeUiState.Points) {
            badgeController.apply {
                badge.visibility = View.VISIBLE
                // One formatted string feeds both the visible text and the accessibility label, so
                // they match.
                val formattedPointsCount = decimalFormat.format(badgeState.pointsCount)
                badge.contentDescription = badge.context.getString(
                    R.string.PlusBadge_PointsCount_AccessibilityLabel,
                    formattedPointsCount
                )
                badgeTextView.text = formattedPointsCount
            }
        } else if (badgeState is BadgeUiState.Hidden) {
            badgeController.badge.visibility = View.GONE
        }

        // The click action is attached only here, so the close button does nothing before the
        // first render.
        closeButton.setOnClickAction {
            actionHandler()
        }
    }
}
