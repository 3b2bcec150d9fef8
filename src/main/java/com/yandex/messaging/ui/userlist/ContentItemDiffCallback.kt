/*
 * Adapter list diffing: items count as the same when their hash codes match, and contents never
 * count as equal, so every matched item is rebound.
 */
package com.yandex.messaging.ui.userlist

import androidx.recyclerview.widget.DiffUtil

class ContentItemDiffCallback : DiffUtil.ItemCallback<UserListAdapter.Item>() {
    override fun areItemsTheSame(
        oldItem: UserListAdapter.Item,
        newItem: UserListAdapter.Item
    ) = oldItem.hashCode() == newItem.hashCode()

    override fun areContentsTheSame(
        oldItem: UserListAdapter.Item,
        newItem: UserListAdapter.Item
    ) = false
}
