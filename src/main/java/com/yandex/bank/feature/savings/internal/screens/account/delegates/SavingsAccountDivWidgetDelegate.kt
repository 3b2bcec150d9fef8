/*
 * Builds a list adapter delegate that shows a DocumentItem.Div in a div view, forwarding its
 * actions and its attachments as callbacks keyed by the item's data id.
 */
package com.yandex.bank.feature.savings.internal.screens.account.delegates

import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import divbinding.BankSdkItemDivBinding as DivWidgetBinding
import listitem.Banner
import savingsitems.DocumentItem

internal fun createDivWidgetDelegate(
    onButtonClick: (analyticsId: String, deeplink: String) -> Boolean,
    onShow: (analyticsId: String) -> Unit,
) = adapterDelegateViewBinding<DocumentItem.Div, Banner, DivWidgetBinding>(
    { layoutInflater, root ->
        DivWidgetBinding.inflate(layoutInflater, root)
    }
) {
    // The handler returns the callback's Boolean and reads item when the action fires, so it uses
    // the data bound at that time.
    binding.divView.setActionHandler { deeplink ->
        onButtonClick(item.data.id, deeplink.toString())
    }
    bind {
        // Data is set on every bind because holders are reused for other items.
        binding.divView.setData(item.data)
    }
    // Reports the widget as shown
    onViewAttachedToWindow {
        onShow(item.data.id)
    }
}
