package com.yandex.bank.core.common.ui.delegates

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

/** A list of rows of several kinds whose changes are worked out off the main thread. */
class DelegatesAdapter<T : Any>(diffCallback: DiffUtil.ItemCallback<T>, vararg delegates: AdapterDelegate<List<T>>) :
    AsyncListDifferDelegationAdapter<T>(AsyncDifferConfig.Builder(diffCallback).build(), *delegates) {

    /** Shows [items]; [onCommitted] runs once they are shown. */
    fun submitItems(items: List<T>, onCommitted: () -> Unit) = setItems(items, onCommitted)
}
