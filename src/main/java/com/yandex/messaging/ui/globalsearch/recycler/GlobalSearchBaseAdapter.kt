/*
 * Shared RecyclerView adapter for global search result lists. setResults fills the results list
 * with the subclass's header first. getItemViewType turns each item into an ItemViewType ordinal,
 * onCreateViewHolder maps that ordinal back to a holder, and onBindViewHolder casts and binds it.
 * Every holder shares one click listener, which routes through the overridable onItemClicked to
 * open a chat or send an invite; when the menu is enabled, user, chat and message rows also show a
 * menu on long press.
 */
package com.yandex.messaging.ui.globalsearch.recycler

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.AvatarUrls.chatRequest
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.GlobalSearchItem.ChatItem
import com.yandex.messaging.internal.search.GlobalSearchItem.DividerItem
import com.yandex.messaging.internal.search.GlobalSearchItem.HeaderItem
import com.yandex.messaging.internal.search.GlobalSearchItem.InviteItem
import com.yandex.messaging.internal.search.GlobalSearchItem.MessageItem
import com.yandex.messaging.internal.search.GlobalSearchItem.SpacerItem
import com.yandex.messaging.internal.search.GlobalSearchItem.UserItem
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.timeline.TimelineParams
import com.yandex.messaging.AvatarUrls.privateChatRequest as userRequest
import globalsearchdi.MenuPresenterFactory
import invite.InviteHelper
import ru.yandex.mobile.gasstations.R
import searchviewholders.ChatViewHolder
import searchviewholders.HeaderViewHolder
import searchviewholders.InviteViewHolder
import searchviewholders.UserViewHolder
import searchviewholders.ViewHolderFactory
import viewutils.ViewUtils.inflate

internal abstract class GlobalSearchBaseAdapter(
    internal val viewHolderFactory: ViewHolderFactory,
    internal val menuPresenterFactory: MenuPresenterFactory,
    internal val router: Router,
    internal val inviteHelper: InviteHelper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val menuEnabled = true
    /**
     * Backing list read by position in every adapter callback; setResults replaces its whole
     * contents.
     */
    val results = ArrayList<GlobalSearchItem>()
    /**
     * Bound reference to the open onItemClicked, so a subclass override also runs when a holder
     * reports a click; one instance is shared by all holders.
     */
    private val clickListener = ::onItemClicked

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Marks every row except the first as wanting an item separator, and clears any group
        // separator tag left from an earlier binding of the recycled view.
        holder.itemView.setTag(R.id.item_separator_tag, position != 0)
        holder.itemView.setTag(R.id.group_separator_tag, null)

        // Each cast relies on getItemViewType and onCreateViewHolder having produced the matching
        // holder for this item; a mismatch throws ClassCastException.
        when (val item = results[position]) {
            is UserItem -> (holder as UserViewHolder).bind(item, null)
            is ChatItem -> (holder as ChatViewHolder).bind(item, null)
            is MessageItem -> (holder as MessageViewHolder).bind(item, null)
            is InviteItem -> (holder as InviteViewHolder).bind(item, null)
            is HeaderItem -> (holder as HeaderViewHolder).bind(item, null)
            is DividerItem -> { /* Nothing needed */ }
            is SpacerItem -> { /* Nothing needed */ }
        }

        if (isMenuEnabled) {
            val itemView = holder.itemView as ViewGroup
            val menuController = menuPresenterFactory.get(itemView)

            // Only items that map to a chat get a menu: users through a private chat request,
            // chats and messages through a chat request by id.
            val request: ChatRequest? = when (val item = results[position]) {
                is UserItem -> userRequest(item.id)
                is ChatItem -> chatRequest(item.id)
                is MessageItem -> chatRequest(item.id)
                is InviteItem -> null
                is HeaderItem -> null
                is SpacerItem -> null
                is DividerItem -> null
            }

            // setOnLongClickListener returns Unit, so let yields a non-null value and the elvis
            // branch runs only when request is null, clearing a listener a recycled view may still
            // carry.
            request?.let {
                holder.itemView.setOnLongClickListener {
                    menuController.show(request)
                    true
                }
            } ?: holder.itemView.setOnLongClickListener(null)
        }
    }

    final override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Local, global and recent user types all build the same user holder, and likewise for
        // chats; the distinct types only keep their ordinals apart.
        return when {
            viewType == ItemViewType.LOCAL_USER.ordinal -> {
                viewHolderFactory.createUser(parent, clickListener)
            }
            viewType == ItemViewType.LOCAL_CHAT.ordinal -> {
                viewHolderFactory.createChat(parent, clickListener)
            }
            viewType == ItemViewType.GLOBAL_USER.ordinal -> {
                viewHolderFactory.createUser(parent, clickListener)
            }
            viewType == ItemViewType.GLOBAL_CHAT.ordinal -> {
                viewHolderFactory.createChat(parent, clickListener)
            }
            viewType == ItemViewType.MESSAGE.ordinal -> {
                MessageViewHolder(
                    inflate(parent, R.layout.msg_vh_global_search_message),
                    viewHolderFactory.avatarLoader,
                    viewHolderFactory.userInfoUseCase,
                    viewHolderFactory.messageObservable,
                    clickListener
                )
            }
            viewType == ItemViewType.INVITE.ordinal -> {
                InviteViewHolder(parent, clickListener)
            }
            viewType == ItemViewType.RECENT_CHAT.ordinal -> {
                viewHolderFactory.createChat(parent, clickListener)
            }
            viewType == ItemViewType.RECENT_USER.ordinal -> {
                viewHolderFactory.createUser(parent, clickListener)
            }
            viewType == ItemViewType.GLOBAL_HEADER.ordinal
                    || viewType == ItemViewType.LOCAL_HEADER.ordinal
                    || viewType == ItemViewType.INVITE_HEADER.ordinal
                    || viewType == ItemViewType.MESSAGE_HEADER.ordinal
                    || viewType == ItemViewType.RECENT_HEADER.ordinal -> {
                HeaderViewHolder(parent)
            }
            else -> {
                throw IllegalArgumentException("incorrect type")
            }
        }
    }

    /**
     * Users open their private chat and chats open by id, both without a message ref; a message
     * opens its chat at item.ref; headers, spacers and dividers do nothing.
     */
    open fun onItemClicked(searchItem: GlobalSearchItem) {
        when (searchItem) {
            is UserItem -> {
                openChat(userRequest(searchItem.id), null)
            }
            is ChatItem -> {
                openChat(chatRequest(searchItem.id), null)
            }
            is MessageItem -> {
                openChat(chatRequest(searchItem.id), searchItem.ref)
            }
            is InviteItem -> {
                inviteHelper.invite(MetricaEvent.GlobalSearch)
            }
            is HeaderItem,
            is SpacerItem,
            is DividerItem -> { /* Nothing needed */
            }
        }
    }

    /**
     * Opens the timeline with the global search metric event as source; messageRef is null unless
     * a message result was clicked.
     */
    fun openChat(chatRequest: ChatRequest, messageRef: ServerMessageRef?) {
        router.openChat(
            TimelineParams(MetricaEvent.GlobalSearch, chatRequest, messageRef = messageRef)
        )
    }

    /**
     * Clears first so old and new results never mix; for example three items become four rows with
     * header() at position 0, while an empty list leaves no rows and no header.
     */
    fun setResults(newResults: List<GlobalSearchItem>) {
        results.clear()

        if (!newResults.isEmpty()) {
            results.addAll(listOf(header()) + newResults)
        }

        notifyDataSetChanged()
    }

    /**
     * Called on every non-empty setResults to supply the first row.
     */
    abstract fun header(): HeaderItem

    /**
     * When false, onBindViewHolder neither builds a menu controller nor sets or clears long-click
     * listeners.
     */
    open val isMenuEnabled: Boolean
        get() = menuEnabled

    /**
     * Handles only message and invite items; subclasses map headers, users and chats first and
     * defer here, and any other item throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (results[position]) {
            is MessageItem -> ItemViewType.MESSAGE.ordinal
            is InviteItem -> ItemViewType.INVITE.ordinal
            else -> throw IllegalArgumentException("incorrect global search item type")
        }
    }

    override fun getItemCount(): Int = results.size

    /**
     * Each constant's ordinal is the view type number, so getItemViewType and onCreateViewHolder
     * agree as long as both use ordinals; reordering changes the numbers on both sides.
     */
    enum class ItemViewType {
        LOCAL_HEADER,
        LOCAL_USER,
        LOCAL_CHAT,
        MESSAGE_HEADER,
        MESSAGE,
        INVITE_HEADER,
        INVITE,
        GLOBAL_HEADER,
        GLOBAL_USER,
        GLOBAL_CHAT,
        RECENT_HEADER,
        RECENT_CHAT,
        RECENT_USER
    }
}
