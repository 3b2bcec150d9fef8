/*
 * Provides the adapter delegate for SuggestPlaceholderItem entries, inflating a placeholder row
 * wrapped in a ShimmerBinding.
 */
package com.yandex.bank.sdk.screens.replenish.presentation.adapter.viewholder

import android.view.LayoutInflater
import android.widget.FrameLayout
import commonbinding.ShimmerBinding
import ru.yandex.mobile.gasstations.R
import suggestmodel.SuggestPlaceholderItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

internal fun suggestPlaceholderAdapterDelegate(): AdapterDelegate<List<Any>> =
    adapterDelegateViewBinding<SuggestPlaceholderItem, Any, ShimmerBinding>(
        { inflater, parent ->
            val rootView = inflater.inflate(R.layout.bank_sdk_item_replenish_suggestplaceholder, parent, false)
            // The root view is cast to FrameLayout, so the layout must have that root or inflation
            // throws.
            ShimmerBinding(rootView as FrameLayout, 1)
        },
        on = { item, _, _ -> item is SuggestPlaceholderItem },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
        block = {}
    )
