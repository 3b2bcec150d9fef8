/*
 * Tells DiffUtil to treat promo items with equal titles as the same item, and to rebind them only
 * when the two items are not fully equal.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import androidx.recyclerview.widget.DiffUtil
import cardscreen.PromoItem

internal class PromoItemDiffCallback : DiffUtil.ItemCallback<PromoItem>() {

    override fun areItemsTheSame(oldItem: PromoItem, newItem: PromoItem): Boolean = oldItem.title == newItem.title

    override fun areContentsTheSame(
        oldItem: PromoItem,
        newItem: PromoItem
    ): Boolean = oldItem == newItem
}
