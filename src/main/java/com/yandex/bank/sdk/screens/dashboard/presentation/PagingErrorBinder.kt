/*
 * Wires the paging error row's refresh button to a supplied callback whenever a holder is bound to
 * an item.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import databinding.PagingErrorBinding
import items.PagingErrorItem

internal class PagingErrorBinder(private val onClick: Function0<Unit>) :
    Function1<AdapterDelegateViewBindingViewHolder<PagingErrorItem, PagingErrorBinding>, Unit> {

    override fun invoke(adapterDelegateViewBinding: AdapterDelegateViewBindingViewHolder<PagingErrorItem, PagingErrorBinding>) {
        // The listener is set inside bind, so a recycled holder gets it again for each new item.
        adapterDelegateViewBinding.bind {
            adapterDelegateViewBinding.binding.refreshButton.setOnClickListener { onClick() }
        }
    }
}
