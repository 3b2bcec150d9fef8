/*
 * Builds a list adapter delegate that shows each upgrade suggestion as one clickable text row,
 * putting the suggestion text into the row on each bind and routing taps to the given callback
 * through a listener.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.edit.adapter.viewholder

import android.widget.TextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import databinding.BankSdkItemUpgradeSuggestBinding
import items.UpgradeSuggestItem
import listeners.UpgradeSuggestClickListener
import ru.yandex.mobile.gasstations.R

internal fun itemUpgradeSuggestAdapterDelegate(
    onClick: (String) -> Unit
): AdapterDelegate<List<UpgradeSuggestItem>> {
    return adapterDelegateViewBinding<UpgradeSuggestItem, UpgradeSuggestItem, BankSdkItemUpgradeSuggestBinding>(
        viewBinding = { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_upgrade_suggest, parent, false) as TextView
            BankSdkItemUpgradeSuggestBinding(view, view)
        },
        block = {
            bind {
                binding.root.text = item.suggest
                // The listener receives this binding scope rather than a fixed item, so a recycled
                // row is tied to whatever it was last bound to.
                binding.root.setOnClickListener(UpgradeSuggestClickListener(onClick, this))
            }
        }
    )
}
