package com.yandex.bank.core.common.ui.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * A list row of items [I] drawn through a view binding: [block] sets up each new holder and gives it what to do on
 * each bind and each time the row shows.
 */
class ViewBindingAdapterDelegate<I : T, T, VB : ViewBinding>(
    private val viewBindingInflater: (LayoutInflater, ViewGroup) -> VB,
    private val isForViewType: (T, List<T>, Int) -> Boolean,
    private val block: Holder<I, VB>.() -> Unit,
    private val layoutInflater: (ViewGroup) -> LayoutInflater,
) : AdapterDelegate<List<T>>() {

    /** A row's views, its current item and what it does when bound or shown. */
    class Holder<I, VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root) {
        internal var current: Any? = null
        internal var bindBlock: () -> Unit = {}
        internal var shownBlock: () -> Unit = {}

        @Suppress("UNCHECKED_CAST")
        val item: I get() = current as I
        val context: Context get() = itemView.context

        fun onBind(block: () -> Unit) { bindBlock = block }
        fun onShown(block: () -> Unit) { shownBlock = block }
    }

    override fun isForViewType(items: List<T>, position: Int) = isForViewType(items[position], items, position)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        Holder<I, VB>(viewBindingInflater(layoutInflater(parent), parent)).apply(block)

    override fun onBindViewHolder(items: List<T>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as Holder<*, *>).current = items[position]
        holder.bindBlock()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) = (holder as Holder<*, *>).shownBlock()
}
