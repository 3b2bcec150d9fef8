/*
 * Shows pinned chats in a RecyclerView whose rows come from an AsyncListDiffer. Each bound row
 * opens a subscription on the avatar loader for its chat, and the loader fills the row's title and
 * avatar through the holder. A holder keeps at most one subscription and closes it on rebind or
 * recycle, so a reused row stops taking updates for a chat it no longer shows.
 */
package com.yandex.messaging.ui.pin

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.ChatRequests
import disposable.Disposable
import displaychat.AvatarLoader
import displaychat.ChatItemView
import com.yandex.messaging.internal.avatar.AvatarImageView
import listdiff.AsyncListDiffer
import pinnedchats.PinnedChatItem
import ru.yandex.mobile.gasstations.R

class ReorderPinsAdapter(private val displayChatObservable: AvatarLoader) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public so the brick can read the current order and submit new lists; the item count and
     * binding both read from it.
     */
    val differ = AsyncListDiffer<PinnedChatItem>(PinnedChatDiffCallback())

    override fun getItemCount() = differ.size()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pin = (holder as PinnedChatViewHolder)
        val item = differ.list[position]
        // A reused holder must drop its previous chat's subscription first, otherwise that chat's
        // name and avatar could still arrive in this row.
        pin.subscription?.close()
        pin.subscription = null
        pin.subscription = displayChatObservable.subscribe(
            ChatRequests.existing(item.chatId),
            R.dimen.avatar_size_36,
            pin
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.msg_vh_pinned_chat, parent, false)
        return PinnedChatViewHolder(view)
    }

    override fun onViewRecycled(vh: RecyclerView.ViewHolder) {
        (vh as PinnedChatViewHolder).let {
            it.subscription?.close()
            it.subscription = null
        }
    }

    /**
     * Title and avatar are filled only from setNameAndAvatar, which the loader subscription
     * calls, and never directly in onBindViewHolder.
     */
    inner class PinnedChatViewHolder(view: View) : RecyclerView.ViewHolder(view), ChatItemView {
        val avatarView: AvatarImageView by lazy {
            view.findViewById(R.id.pinned_chat_avatar)
        }

        val titleView: TextView by lazy {
            view.findViewById(R.id.pinned_chat_title)
        }

        override fun setNameAndAvatar(
            name: String,
            avatar: Drawable
        ) {
            titleView.text = name
            avatarView.setImageDrawable(avatar)
        }

        /**
         * Handle for the row's current loader subscription; null while the row is unbound or
         * recycled.
         */
        var subscription: Disposable? = null
    }
}
