/*
 * Drives RecyclerView diffing for the list items. An item matches only an item equal to it, its
 * contents count as unchanged whenever both share a class, and every changed pair gets Unit as its
 * payload.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.adapter

import androidx.recyclerview.widget.DiffUtil
import mainlist.ListItem

internal object MainItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {

    override fun areItemsTheSame(
        oldItem: ListItem,
        newItem: ListItem,
    ) = oldItem == newItem

    override fun areContentsTheSame(
        oldItem: ListItem,
        newItem: ListItem,
    ) = oldItem::class == newItem::class

    override fun getChangePayload(
        oldItem: ListItem,
        newItem: ListItem,
    ) = Unit
}
