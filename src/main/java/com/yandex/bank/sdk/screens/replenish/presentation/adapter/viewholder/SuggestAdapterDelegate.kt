/*
 * Builds a list adapter delegate that draws each SuggestItem as a suggest view and reports taps
 * through the onClick callback. The first lambda inflates the row and wraps it in a binding, the
 * on predicate picks the items this delegate handles, and the bind block refills the view from the
 * current item each time a row is shown or reused.
 */
package com.yandex.bank.sdk.screens.replenish.presentation.adapter.viewholder

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.widgets.common.ReplenishSuggestView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.yandex.mobile.gasstations.R
import suggestbinding.ItemReplenishSuggestBinding
import suggestclick.SuggestClickListener
import suggestmodel.SuggestItem

internal fun suggestAdapterDelegate(
    onClick: (SuggestItem, Int) -> Unit
): AdapterDelegate<List<Any>> = adapterDelegateViewBinding<SuggestItem, Any, ItemReplenishSuggestBinding>(
    // Inflates the item layout and requires the suggest view inside it
    { inflater, parent ->
        val view = inflater.inflate(R.layout.bank_sdk_item_replenish_suggest, parent, false)
        // Because the binding is built by hand, a layout lacking this id fails here, with the
        // resource name in the message.
        val suggest = view.findViewById<ReplenishSuggestView>(R.id.view_replenishsuggests_suggest)
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.view_replenishsuggests_suggest)
            )
        // The cast needs the layout's root to be a FrameLayout, or it throws ClassCastException.
        ItemReplenishSuggestBinding(view as FrameLayout, suggest)
    },
    on = { item, _, _ -> item is SuggestItem },
    layoutInflater = { parent -> LayoutInflater.from(parent.context) },
    block = {
        bind {
            val suggest = binding.suggest
            suggest.value = item.money.formattedAmount
            // The badge shows whenever plus is present, but its text is set only when plus also
            // has an amount.
            suggest.isBadgeVisible = item.plus != null
            item.plus?.amount?.let { amount ->
                suggest.badgeText = NumberFormatUtils.formatAmount(amount)
            }
            // A new listener is set on every bind, replacing the one left by the row's previous
            // item.
            suggest.setOnClickListener(SuggestClickListener(onClick, this))
        }
    }
)
