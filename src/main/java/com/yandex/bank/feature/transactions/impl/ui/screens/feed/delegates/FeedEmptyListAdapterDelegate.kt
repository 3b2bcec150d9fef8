/*
 * Builds the list delegate for the empty-feed placeholder: it inflates a fixed layout, looks up
 * three child views in a set order and wraps them with the root ConstraintLayout in a
 * FeedListEmptyBinding. The bindingFor predicate accepts only EmptyFeedItem entries. The empty
 * block sets no per-item data, so every such row shows the layout exactly as inflated.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import bv.FeedListEmptyBinding
import fy.EmptyFeedItem
import j8.ViewFinder
import qo.Banner
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate

internal fun feedListEmptyAdapterDelegateImpl(): AdapterDelegate<List<Banner>> {
    return ViewBindingAdapterDelegate(
        inflater = inflate@{ li, parent ->
            val view = li.inflate(R.layout.bank_sdk_item_feed_list_empty, parent, false)
            // Tracks the id of the child view being looked up, for the error message.
            var missingId = R.id.listEmptyDescription
            // Lookups are nested, so a view is searched only after the earlier ones were found. A
            // null result at any step skips the rest and reaches the throw below.
            val listEmptyDescription = ViewFinder.findChildViewById(view, R.id.listEmptyDescription) as TextView?
            if (listEmptyDescription != null) {
                missingId = R.id.listEmptyImage
                val listEmptyImage = ViewFinder.findChildViewById(view, R.id.listEmptyImage) as ImageView?
                if (listEmptyImage != null) {
                    missingId = R.id.listEmptyTitle
                    val listEmptyTitle = ViewFinder.findChildViewById(view, R.id.listEmptyTitle) as TextView?
                    if (listEmptyTitle != null) {
                        // The root cast assumes the layout's top element is a ConstraintLayout.
                        // Any other root type fails here with a ClassCastException, not with the
                        // missing-view error.
                        return@inflate FeedListEmptyBinding(
                            view as ConstraintLayout,
                            listEmptyDescription,
                            listEmptyImage,
                            listEmptyTitle,
                            1,
                        )
                    }
                }
            }
            // Example: if the description and image are found but the title lookup returns null,
            // missingId is listEmptyTitle, and that resource name goes into the exception message.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        },
        bindingFor = { item, _, _ -> item is EmptyFeedItem },
        block = { },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
    )
}
