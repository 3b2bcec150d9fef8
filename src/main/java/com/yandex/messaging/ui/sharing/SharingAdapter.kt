/*
 * Adapts a search cursor to RecyclerView rows of chats and users, optionally preceded by one row
 * asking for contacts access. When that row is shown it takes position 0 and every cursor row
 * moves down by one, so getItemViewType and onBindViewHolder both subtract one before moving the
 * cursor. View types 0, 1 and 2 tie those methods to onCreateViewHolder, which routes clicks to
 * listener.
 */
package com.yandex.messaging.ui.sharing

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.contacts.PermissionState
import com.yandex.messaging.internal.search.GlobalSearchItem
import experiments.ExperimentConfig
import searchviewholders.ChatViewHolder
import searchviewholders.UserViewHolder
import searchviewholders.ViewHolderFactory
import utils.CallPermissionUtils
import com.yandex.messaging.internal.search.SearchCursor
import ru.yandex.mobile.gasstations.R
import userlistui.RequestContactsViewHolder

class SharingAdapter(private val viewHolderFactory: ViewHolderFactory, private val experimentConfig: ExperimentConfig) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning this directly does not redraw the list; swapCursor does. Null counts as zero rows.
     */
    var cursor: SearchCursor? = null
    var listener: SearchListener? = null
    /**
     * Null hides the request row, as does Granted.
     */
    var permissionState: PermissionState? = null

    override fun getItemViewType(i: Int): Int {
        if (isRequestContactsShown() && i == 0) {
            return 2
        }
        val cursor = cursor
        // The cursor is moved before its item is read. With the request row shown, list position 3
        // reads cursor row 2.
        cursor?.moveToPosition(if (isRequestContactsShown()) i - 1 else i)
        val item = cursor?.item
        if (item is GlobalSearchItem.ChatItem) {
            return 0
        }
        if (item is GlobalSearchItem.UserItem) {
            return 1
        }
        // Any other item throws, including the null item that comes from a missing cursor.
        throw IllegalArgumentException("Unsupported item $item")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is RequestContactsViewHolder) {
            // With no permission state, this row is left unbound.
            permissionState?.let { holder.bind(it, null) }
            return
        }
        val cursor = cursor
        cursor?.moveToPosition(if (isRequestContactsShown()) i - 1 else i)
        val item = cursor?.item
        if (item is GlobalSearchItem.UserItem) {
            (holder as UserViewHolder).bind(item, null)
        } else if (item is GlobalSearchItem.ChatItem) {
            (holder as ChatViewHolder).bind(item, null)
        } else {
            throw IllegalArgumentException("Unsupported item $item")
        }
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // These view type numbers must stay in step with the ones getItemViewType returns.
            0 -> viewHolderFactory.createChat(viewGroup) { listener?.onItemClick(it) }
            1 -> viewHolderFactory.createUser(viewGroup) { listener?.onItemClick(it) }
            2 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.msg_vh_user_list_request_contacts, viewGroup, false)
                RequestContactsViewHolder(view) { listener?.onRequestContactsClick() }
            }
            else -> throw IllegalArgumentException("Unsupported viewType $viewType")
        }
    }

    /**
     * This is evaluated on every call, so a changed permissionState reaches the screen only after
     * swapCursor or refresh.
     */
    fun isRequestContactsShown(): Boolean {
        return CallPermissionUtils.hasContactsPermission(experimentConfig)
                && permissionState != null
                && permissionState != PermissionState.Granted
    }

    override fun getItemCount(): Int {
        // Five cursor rows plus the request row give 6; no cursor with the request row shown gives
        // 1.
        return (cursor?.count ?: 0) + if (isRequestContactsShown()) 1 else 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun swapCursor(searchCursor: SearchCursor?) {
        cursor = searchCursor
        notifyDataSetChanged()
    }

    /** Shows the list again as it is now: the request row, then the cursor's rows. */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh() = notifyDataSetChanged()

    interface SearchListener {
        fun onItemClick(item: GlobalSearchItem)
        fun onRequestContactsClick()
    }
}
