/*
 * Builds a list-adapter delegate for feed title rows that shows a shimmer placeholder. It inflates
 * the shimmer layout, looks up the required header skeleton and wraps both in a binding. The type
 * check accepts FeedListTitleItem entries, and the empty lambda does no per-item work.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates

import android.view.LayoutInflater
import com.yandex.bank.widgets.common.SkeletonView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import fy.FeedListTitleItem
import j8.d_2
import qo.Banner
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.c_2
import com.yandex.bank.core.common.ui.delegates.b_2
import xx.FeedListTitleShimmerBinding

/**
 * The type check ignores its other two arguments, so any FeedListTitleItem is accepted.
 */
fun createFeedListTitleShimmerAdapterDelegate(): c_2<List<Banner>> =
    b_2<FeedListTitleItem, Banner, FeedListTitleShimmerBinding>(
        { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_feed_list_title_shimmer, parent, false)
            // The skeleton is required; a missing view fails like a generated binding would
            val headerSkeleton = d_2.w0(view, R.id.headerSkeleton) as SkeletonView?
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.headerSkeleton))
                )
            // The cast assumes the layout root is a ShimmerFrameLayout; any other root throws
            // ClassCastException.
            FeedListTitleShimmerBinding(view as ShimmerFrameLayout, headerSkeleton, 0)
        },
        { item, _, _ -> item is FeedListTitleItem },
        {},
        { parent -> LayoutInflater.from(parent.context) }
    )
