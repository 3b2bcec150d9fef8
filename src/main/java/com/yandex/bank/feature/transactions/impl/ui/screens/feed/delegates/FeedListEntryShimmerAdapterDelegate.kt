/*
 * Builds the list delegate for shimmer placeholder rows: it inflates the shimmer layout, looks up
 * the amount, icon and title skeleton views in that order and wraps them with the root
 * ShimmerFrameLayout in a FeedListEntryShimmerBinding. Only ShimmerFeedItem entries pass the
 * bindingFor predicate, and the empty block binds nothing per item.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates

import android.view.LayoutInflater
import com.yandex.bank.widgets.common.SkeletonView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import fy.ShimmerFeedItem
import j8.ViewFinder
import qo.Banner
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate
import xx.FeedListEntryShimmerBinding

internal fun feedListEntryShimmerAdapterDelegateImpl(): AdapterDelegate<List<Banner>> {
    return ViewBindingAdapterDelegate(
        inflater = inflate@{ inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_feed_list_entry_shimmer, parent, false)
            // Tracks the id of the child view being looked up, for the error message.
            var missingId = R.id.amountSkeleton
            // Each lookup runs only after the previous one succeeded. The first null result stops
            // the chain and leads to the throw, with missingId still set to that view's id.
            val amountSkeleton = ViewFinder.findChildViewById(view, R.id.amountSkeleton) as SkeletonView?
            if (amountSkeleton != null) {
                missingId = R.id.iconSkeleton
                val iconSkeleton = ViewFinder.findChildViewById(view, R.id.iconSkeleton) as SkeletonView?
                if (iconSkeleton != null) {
                    missingId = R.id.titleSkeleton
                    val titleSkeleton = ViewFinder.findChildViewById(view, R.id.titleSkeleton) as SkeletonView?
                    if (titleSkeleton != null) {
                        // The root cast assumes the layout's top element is a ShimmerFrameLayout.
                        // Any other root type fails here with a ClassCastException rather than the
                        // missing-view error.
                        return@inflate FeedListEntryShimmerBinding(
                            view as ShimmerFrameLayout,
                            amountSkeleton,
                            iconSkeleton,
                            titleSkeleton,
                            0,
                        )
                    }
                }
            }
            // Example: a layout that has amountSkeleton but lacks iconSkeleton leaves missingId at
            // iconSkeleton, so the message names that resource.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        },
        bindingFor = { item, _, _ -> item is ShimmerFeedItem },
        block = { },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) }
    )
}
