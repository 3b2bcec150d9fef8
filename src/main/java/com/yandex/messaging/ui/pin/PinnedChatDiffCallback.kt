/*
 * Tells DiffUtil that two pinned chat items are the same entry when their chatId matches, and
 * unchanged when their content is equal.
 */
package com.yandex.messaging.ui.pin

import androidx.recyclerview.widget.DiffUtil
import pinnedchats.PinnedChatItem

internal class PinnedChatDiffCallback : DiffUtil.ItemCallback<PinnedChatItem>() {
    override fun areItemsTheSame(oldItem: PinnedChatItem, newItem: PinnedChatItem) = oldItem.chatId == newItem.chatId

    override fun areContentsTheSame(oldItem: PinnedChatItem, newItem: PinnedChatItem) = oldItem.content == newItem.content
}
