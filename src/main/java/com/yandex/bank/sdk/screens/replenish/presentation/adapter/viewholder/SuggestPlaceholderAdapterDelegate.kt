package com.yandex.bank.sdk.screens.replenish.presentation.adapter.viewholder

import android.view.LayoutInflater
import android.widget.FrameLayout
import commonbinding.ShimmerBinding
import ru.yandex.mobile.gasstations.R
import suggestmodel.SuggestPlaceholderItem
import vh.c_2
import wh.b_2

/**
 * Binding does nothing: the placeholder shows only its inflated shimmer layout, whatever item it
 * receives.
 */
internal fun suggestPlaceholderAdapterDelegate(): c_2<List<Any>> =
    b_2<SuggestPlaceholderItem, Any, ShimmerBinding>(
        { inflater, parent ->
            val rootView = inflater.inflate(R.layout.bank_sdk_item_replenish_suggestplaceholder, parent, false)
            ShimmerBinding(rootView as FrameLayout, 1)
        },
        { item, _, _ -> item is SuggestPlaceholderItem },
        {},
        { parent -> LayoutInflater.from(parent.context) }
    )
