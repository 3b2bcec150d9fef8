package com.yandex.bank.widgets.common

import androidx.recyclerview.widget.DiffUtil

/** Circle buttons are the same button by id, and unchanged when all they show is. */
class CircleButtonsDiffCallback : DiffUtil.ItemCallback<CircleButtonView.ButtonState>() {
    override fun areItemsTheSame(oldItem: CircleButtonView.ButtonState, newItem: CircleButtonView.ButtonState) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: CircleButtonView.ButtonState, newItem: CircleButtonView.ButtonState) = oldItem == newItem
}
