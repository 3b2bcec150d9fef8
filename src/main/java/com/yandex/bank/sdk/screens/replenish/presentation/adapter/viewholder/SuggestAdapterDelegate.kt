package com.yandex.bank.sdk.screens.replenish.presentation.adapter.viewholder

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.widgets.common.ReplenishSuggestView
import j8.d_2
import ru.yandex.mobile.gasstations.R
import suggestbinding.ItemReplenishSuggestBinding
import suggestclick.SuggestClickListener
import suggestmodel.SuggestItem
import vh.c_2
import wh.b_2

internal fun suggestAdapterDelegate(
    onClick: (SuggestItem, Int) -> Unit
): c_2<List<Any>> = b_2<SuggestItem, Any, ItemReplenishSuggestBinding>(
    // Inflates the item layout and requires the suggest view inside it
    { inflater, parent ->
        val view = inflater.inflate(R.layout.bank_sdk_item_replenish_suggest, parent, false)
        // A layout without the suggest view fails at inflation with the view's resource name,
        // instead of yielding a binding that holds null.
        val suggest = d_2.w0(view, R.id.view_replenishsuggests_suggest) as ReplenishSuggestView?
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.view_replenishsuggests_suggest)
            )
        ItemReplenishSuggestBinding(view as FrameLayout, suggest)
    },
    { item, _, _ -> item is SuggestItem },
    {
        W {
            val suggest = u.suggest
            suggest.value = X().suggest.formattedAmount
            suggest.isBadgeVisible = X().badge != null
            // Badge text changes only when the badge has an amount. Visibility depends only on
            // whether a badge exists.
            X().badge?.amount?.let { amount ->
                suggest.badgeText = NumberFormatUtils.format(amount, "", false)
            }
            // Replaces any listener left on this recycled view by an earlier bind.
            suggest.setOnClickListener(SuggestClickListener(onClick, this))
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)
