/*
 * Builds a list adapter delegate for LoadingViewItem rows. It inflates a shimmer layout, checks
 * its three required children and fails if any is missing. Nothing is bound per item.
 */
package com.yandex.bank.sdk.screens.menu.presentation.delegates

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBindings
import bindings.ItemMenuLoadingBinding
import items.LoadingViewItem
import com.yandex.bank.widgets.common.SkeletonView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import com.yandex.passport.R as PassportR
import ru.yandex.mobile.gasstations.R
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

fun menuLoadingViewItemAdapterDelegate(): AdapterDelegate<List<Any>> =
    adapterDelegateViewBinding<LoadingViewItem, Any, ItemMenuLoadingBinding>(
        inflate@{ inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_menu_loading, parent, false)
            // Id of the first required child that could not be found
            var missingId = PassportR.id.icon
            // The children are looked up in a fixed order: icon, title, trailing icon. missingId
            // is moved on before each lookup, so it always names the first one that failed.
            val icon = ViewBindings.findChildViewById<SkeletonView>(view, PassportR.id.icon)
            if (icon != null) {
                missingId = PassportR.id.title
                val title = ViewBindings.findChildViewById<SkeletonView>(view, PassportR.id.title)
                if (title != null) {
                    missingId = R.id.trailing_icon
                    val trailingIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.trailing_icon)
                    if (trailingIcon != null) {
                        // The labelled return leaves the lambda with the finished binding and
                        // skips the throw.
                        return@inflate ItemMenuLoadingBinding(
                            view as ShimmerFrameLayout, icon, title, trailingIcon, 0
                        )
                    }
                }
            }
            // For example, if the icon and title are found but the trailing icon is not, the error
            // names R.id.trailing_icon.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        },
        { item, _, _ -> item is LoadingViewItem },
    ) {}
