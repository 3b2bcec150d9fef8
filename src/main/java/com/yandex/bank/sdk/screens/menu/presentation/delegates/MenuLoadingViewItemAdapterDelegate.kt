package com.yandex.bank.sdk.screens.menu.presentation.delegates

import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import bindings.ItemMenuLoadingBinding
import items.LoadingViewItem
import com.yandex.bank.widgets.common.SkeletonView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import com.yandex.passport.R as PassportR
import j8.d_2
import ru.yandex.mobile.gasstations.R
import vh.c_2
import wh.b_2

fun menuLoadingViewItemAdapterDelegate(): c_2<List<Any>> =
    b_2<LoadingViewItem, Any, ItemMenuLoadingBinding>(
        inflate@{ inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_menu_loading, parent, false)
            // Id of the first required child that could not be found
            var missingId = PassportR.id.icon
            val icon = d_2.w0(view, PassportR.id.icon) as SkeletonView?
            if (icon != null) {
                // Advanced only once the previous child is found, so the error names the first
                // missing child.
                missingId = PassportR.id.title
                val title = d_2.w0(view, PassportR.id.title) as SkeletonView?
                if (title != null) {
                    missingId = R.id.trailing_icon
                    val trailingIcon = d_2.w0(view, R.id.trailing_icon) as AppCompatImageView?
                    if (trailingIcon != null) {
                        // Reached only when all three children exist; a root that is not a
                        // ShimmerFrameLayout throws ClassCastException.
                        return@inflate ItemMenuLoadingBinding(
                            view as ShimmerFrameLayout, icon, title, trailingIcon, 0
                        )
                    }
                }
            }
            // Example: icon found but title missing leaves missingId at PassportR.id.title, so the
            // message names title.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        },
        { item, _, _ -> item is LoadingViewItem },
        {},
        { parent -> LayoutInflater.from(parent.context) }
    )
