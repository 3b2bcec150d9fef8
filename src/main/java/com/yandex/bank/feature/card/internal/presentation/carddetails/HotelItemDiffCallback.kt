package com.yandex.bank.feature.card.internal.presentation.carddetails

import androidx.recyclerview.widget.DiffUtil
import cardmodels.HotelItem

internal class HotelItemDiffCallback : DiffUtil.ItemCallback<HotelItem>() {

    /**
     * Rows match by id, so a changed state rebinds the same row instead of replacing it.
     */
    override fun areItemsTheSame(oldItem: HotelItem, newItem: HotelItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(
        oldItem: HotelItem,
        newItem: HotelItem
    ): Boolean = oldItem == newItem
}
