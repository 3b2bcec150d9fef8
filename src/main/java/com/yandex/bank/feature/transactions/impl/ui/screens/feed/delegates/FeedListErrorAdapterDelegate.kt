/*
 * Builds the list delegate for the feed error row: it inflates the error layout and requires the
 * title and refresh button views. On each bind it shows the item's title and routes refresh clicks
 * to the caller's onClick. Only ErrorFeedItem entries pass the bindingFor predicate. Unlike the
 * empty and shimmer rows, this one binds data per item.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.feed.delegates

import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.widgets.common.BankButtonView
import cy.OnClickAction
import fy.ErrorFeedItem
import j8.ViewFinder
import qo.Banner
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate
import xx.FeedListErrorBinding

/**
 * onClick is captured once per delegate, so every error row bound through it triggers the same
 * callback.
 */
internal fun feedListErrorAdapterDelegateImpl(
    onClick: () -> Unit,
): AdapterDelegate<List<Banner>> {
    return ViewBindingAdapterDelegate(
        inflater = inflate@{ li, parent ->
            val view = li.inflate(R.layout.bank_sdk_item_feed_list_error, parent, false)
            // Tracks the id of the child view being looked up, for the error message.
            var missingId = R.id.errorTitle
            // The title is looked up before the button. If either is null, missingId names the
            // first absent one in the exception, for example refreshButton when only the title
            // exists.
            val errorTitle = ViewFinder.findChildViewById(view, R.id.errorTitle) as TextView?
            if (errorTitle != null) {
                missingId = R.id.refreshButton
                val refreshButton = ViewFinder.findChildViewById(view, R.id.refreshButton) as BankButtonView?
                if (refreshButton != null) {
                    return@inflate FeedListErrorBinding(view as ConstraintLayout, errorTitle, refreshButton)
                }
            }
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        },
        bindingFor = { item, _, _ -> item is ErrorFeedItem },
        block = {
            bind {
                binding.errorTitle.bindText(item.title)
                // A new listener is set on every bind. It replaces the one from the row's previous
                // item, because a recycled view keeps its old listener until it is overwritten.
                binding.refreshButton.setOnClickListener(
                    OnClickAction(onClick)
                )
            }
        },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
    )
}
