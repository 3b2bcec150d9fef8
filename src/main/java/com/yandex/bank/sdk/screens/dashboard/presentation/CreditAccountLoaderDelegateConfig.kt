/*
 * Setup block for the credit account loading placeholder holder, typed for an adapterdelegates4
 * view-binding delegate.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import databinding.CreditAccountLoaderBinding

// The loading placeholder needs no binding logic.
private object CreditAccountLoaderDelegateConfig : Function1<AdapterDelegateViewBindingViewHolder<*, CreditAccountLoaderBinding>, Unit> {
    /**
     * No bind block is registered, so rebinding a holder does no work.
     */
    override fun invoke(viewHolder: AdapterDelegateViewBindingViewHolder<*, CreditAccountLoaderBinding>) {
    }
}
