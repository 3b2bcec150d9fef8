/*
 * Builds two adapter delegates for a mixed List<Any>: one renders a SubscriptionsHeader, the other
 * a SubscriptionEntity row. Each delegate inflates its layout and wires child views into a binding
 * once per view holder. Its bind block then rewrites every view from the current item, so recycled
 * rows show no leftover state. The row delegate reports remove clicks through the onRemoveClick
 * callback it is given.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.list.adapter

import accessibility.markAsButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.design.design.utils.applyShimmer
import com.yandex.bank.core.utils.ext.view.applyMarquee
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities.SubscriptionEntity
import com.yandex.bank.feature.qr.payments.internal.utils.DrawableSize
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.SubscriptionItemBinding
import databinding.SubscriptionsHeaderBinding
import models.SubscriptionsHeader
import placeholders.PlaceholderDrawableFactory
import ru.yandex.mobile.gasstations.R
import shimmer.ShimmerStyle

/**
 * Picks only SubscriptionsHeader items from the list and shows their title and description.
 */
internal fun headerAdapterDelegate() =
    adapterDelegateViewBinding<SubscriptionsHeader, Any, SubscriptionsHeaderBinding>(
        { inflater, parent ->
            val itemView = inflater.inflate(
                R.layout.bank_sdk_qr_subscriptions_list_header,
                parent,
                false
            )
            // Each required child is looked up by ID, and a missing view fails at inflation with
            // its resource name in the message.
            val headerDescription = ViewBindings.findChildViewById<TextView>(itemView, R.id.headerDescription) ?: throw NullPointerException("Missing required view with ID: ".plus(itemView.resources.getResourceName(R.id.headerDescription)))
            val headerTitle = ViewBindings.findChildViewById<TextView>(itemView, R.id.headerTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(itemView.resources.getResourceName(R.id.headerTitle)))
            // The cast requires the layout root to be a ConstraintLayout, otherwise a
            // ClassCastException is thrown.
            SubscriptionsHeaderBinding(
                itemView as ConstraintLayout,
                headerDescription,
                headerTitle
            )
        }
    ) {
        bind {
            binding.headerTitle.text = item.title
            binding.headerDescription.text = item.description
        }
    }

/**
 * Picks only SubscriptionEntity items, and onRemoveClick receives the entity of the row whose
 * remove button was tapped.
 */
internal fun subscriptionsAdapterDelegate(
    onRemoveClick: (SubscriptionEntity) -> Unit
) = adapterDelegateViewBinding<SubscriptionEntity, Any, SubscriptionItemBinding>(
    { inflater, parent ->
        val itemView = inflater.inflate(
            R.layout.bank_sdk_qr_subscription_item,
            parent,
            false
        )
        val merchantDescription = ViewBindings.findChildViewById<TextView>(itemView, R.id.merchantDescription) ?: throw NullPointerException("Missing required view with ID: ".plus(itemView.resources.getResourceName(R.id.merchantDescription)))
        val merchantIcon = ViewBindings.findChildViewById<AppCompatImageView>(itemView, R.id.merchantIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(itemView.resources.getResourceName(R.id.merchantIcon)))
        val merchantName = ViewBindings.findChildViewById<TextView>(itemView, R.id.merchantName) ?: throw NullPointerException("Missing required view with ID: ".plus(itemView.resources.getResourceName(R.id.merchantName)))
        val removeButton = ViewBindings.findChildViewById<AppCompatImageView>(itemView, R.id.removeButton) ?: throw NullPointerException("Missing required view with ID: ".plus(itemView.resources.getResourceName(R.id.removeButton)))
        // The shimmer calls in bind rely on the layout root being a ShimmerFrameLayout, which this
        // cast enforces.
        SubscriptionItemBinding(
            itemView as ShimmerFrameLayout,
            merchantDescription,
            merchantIcon,
            merchantName,
            removeButton
        ).apply {
            // Marquee and outline clipping are set once per view holder, not on every bind.
            merchantName.applyMarquee()
            merchantDescription.applyMarquee()
            // Clips the icon to its outline, so both loaded images and the placeholder background
            // follow the view's shape.
            merchantIcon.clipToOutline = true
        }
    }
) {
    bind {
        val itemBinding = binding
        val icon = item.merchantIcon
        // Without an icon URL, the old image is cleared so a recycled row doesn't keep it, and a
        // generated placeholder sized to bank_sdk_clickable_icon_size is set as the background
        // instead.
        if (icon == null) {
            itemBinding.merchantIcon.setImageDrawable(null)
            itemBinding.merchantIcon.setBackgroundDrawable(
                PlaceholderDrawableFactory.create(
                    context,
                    item.merchantName,
                    context.resources.getDimensionPixelSize(
                        R.dimen.bank_sdk_clickable_icon_size
                    ),
                    DrawableSize.SMALL
                )
            )
        } else {
            loadImage(icon, itemBinding.merchantIcon)
        }
        // The accessibility label includes the merchant name so screen readers can tell rows
        // apart.
        itemBinding.removeButton.contentDescription = getString(
            R.string.bank_sdk_settings_accessibility_bank_delete,
            item.merchantName
        )
        itemBinding.removeButton.markAsButton()
        // The listener is reset on every bind so it captures the entity currently shown, not the
        // one the view held before recycling.
        itemBinding.removeButton.setOnClickListener { onRemoveClick(item) }

        // Shimmer runs while the subscription is CHECKING and is stopped for DEFAULT, so a
        // recycled row doesn't keep animating.
        with(itemBinding.root) {
            applyShimmer(ShimmerStyle)
            when (item.status) {
                SubscriptionEntity.Status.CHECKING -> {
                    start()
                }
                SubscriptionEntity.Status.DEFAULT -> {
                    stop()
                }
            }
        }

        itemBinding.merchantName.text = item.merchantName
        itemBinding.merchantDescription.text = item.merchantDescription
    }
}
