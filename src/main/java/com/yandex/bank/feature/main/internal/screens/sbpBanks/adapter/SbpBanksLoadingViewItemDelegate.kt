/*
 * Supplies the adapter delegate for the loading placeholder row, inflating its layout for
 * SbpBanksLoadingViewItem entries.
 */
package com.yandex.bank.feature.main.internal.screens.sbpBanks.adapter

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.feature.main.internal.screens.sbpBanks.model.SbpBanksLoadingViewItem
import loadingbinding.SbpBanksLoadingItemBinding

internal fun loadingAdapterDelegate(): AdapterDelegate<List<Any>> {
    // The empty configuration block binds no data and handles no recycling; the adapter picks this
    // delegate only by the item's type.
    return adapterDelegateViewBinding<SbpBanksLoadingViewItem, Any, SbpBanksLoadingItemBinding>(
        { inflater, parent ->
            SbpBanksLoadingItemBinding.inflate(
                inflater,
                parent,
                false
            )
        }
    ) {}
}
