/*
 * Supplies the list delegate that shows a loading row for LoadingViewItem entries. It inflates the
 * transfer loading layout, checks that it holds two SkeletonView placeholders and wraps the root
 * in a LoadingViewHolder; the delegate binds no item data.
 */
package com.yandex.bank.core.transfer.utils.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import bindingdelegates.ViewBindingAdapterDelegate
import com.yandex.bank.widgets.common.SkeletonView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import itembinding.LoadingViewHolder
import listdelegates.ItemDelegate
import com.yandex.bank.core.transfer.utils.adapter.LoadingViewItem
import ru.yandex.mobile.gasstations.R
import viewlookup.ViewLookup

internal fun loadingAdapterDelegate(): ItemDelegate<List<Any>> =
    ViewBindingAdapterDelegate(
        viewHolderFactory = inflate@{ layoutInflater: LayoutInflater, viewGroup: ViewGroup ->
            val view = layoutInflater.inflate(
                R.layout.bank_sdk_item_transfer_loading,
                viewGroup,
                false
            )
            // Both skeleton placeholders must be present in the inflated layout
            var missingId = R.id.startIcon
            // missingId moves to the title ID once the start icon is found, so the exception names
            // the first placeholder that is absent.
            if (ViewLookup.findChildViewById<SkeletonView>(view, R.id.startIcon) != null) {
                missingId = com.yandex.passport.R.id.title
                if (ViewLookup.findChildViewById<SkeletonView>(view, com.yandex.passport.R.id.title) != null) {
                    // The root view is cast to ShimmerFrameLayout, so a layout with a different
                    // root type fails here with a ClassCastException.
                    return@inflate LoadingViewHolder(view as ShimmerFrameLayout)
                }
            }
            // Reached only when a placeholder lookup returned null.
            throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(missingId)
            )
        },
        isForViewType = { item, _, _ -> item is LoadingViewItem },
        initializerBlock = { },
        onCreateLayoutInflater = { LayoutInflater.from(it.context) }
    )
