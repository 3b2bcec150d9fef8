/*
 * Tells DiffUtil how to compare CardItem entries. Equal ids mean the same item, and full equality
 * decides whether its content changed and needs a rebind.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import androidx.recyclerview.widget.DiffUtil
import cardscreen.CardItem

internal class HotelItemDiffCallback : DiffUtil.ItemCallback<CardItem>() {

    override fun areItemsTheSame(oldItem: CardItem, newItem: CardItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(
        oldItem: CardItem,
        newItem: CardItem
    ): Boolean = oldItem == newItem
}
