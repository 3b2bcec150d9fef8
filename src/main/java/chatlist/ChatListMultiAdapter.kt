package chatlist

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import chatitems.ChatListItem
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController
import com.yandex.messaging.navigation.Router
import ru.yandex.mobile.gasstations.R

/** The chat list's rows: its banners, the users it suggests, the chats, then the chats it discovered. */
internal class ChatListMultiAdapter(activity: Activity, router: Router, chatMenu: ChatHolderDialogMenuViewController) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val bannerAdapter = BannerAdapter(activity)
    val userSuggestAdapter = UserSuggestAdapter()
    val chatsAdapter = ChatsAdapter(router, chatMenu)
    val dataHolder = DiscoveryDataHolder(router)

    private val parts = ConcatAdapter(
        bannerAdapter, userSuggestAdapter, chatsAdapter,
        dataHolder.recentChatsAdapter, dataHolder.discoveryChatsAdapter, dataHolder.discoveryChannelsAdapter,
    )

    init {
        parts.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyItemRangeChanged(positionStart, itemCount)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart, itemCount)

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyItemRangeRemoved(positionStart, itemCount)

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyItemMoved(fromPosition, toPosition)
        })
    }

    override fun getItemCount() = parts.itemCount

    override fun getItemViewType(position: Int) = parts.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = parts.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = parts.onBindViewHolder(holder, position)
}

/** The chats that discovery found: recent ones, chats and channels; [update] shows what they were given. */
class DiscoveryDataHolder(router: Router) {
    val recentChatsAdapter = DiscoveredChatsAdapter(router)
    val discoveryChatsAdapter = DiscoveredChatsAdapter(router)
    val discoveryChannelsAdapter = DiscoveredChatsAdapter(router)

    fun update() {
        recentChatsAdapter.notifyDataSetChanged()
        discoveryChatsAdapter.notifyDataSetChanged()
        discoveryChannelsAdapter.notifyDataSetChanged()
    }
}

/** Discovered chats, each row its name; a tap opens the chat. */
class DiscoveredChatsAdapter(private val router: Router) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var chats: Array<ChatData> = emptyArray()

    override fun getItemCount() = chats.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = DiscoveredChatRow(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chat = chats[position]
        (holder as DiscoveredChatRow).chatData = chat
        holder.bind(chat.name ?: chat.chatId) { router.openChat(chat.chatId) }
    }
}

/** A discovered chat's row: the discovery logger reads which chat it shows. */
class DiscoveredChatRow(parent: ViewGroup) : TextRow(parent) {
    var chatData: ChatData? = null
}

/** A row of plain text; a tap does [onClick]. */
open class TextRow(parent: ViewGroup) : RecyclerView.ViewHolder(TextView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}) {
    fun bind(text: CharSequence, onClick: (() -> Unit)?) {
        (itemView as TextView).text = text
        itemView.setOnClickListener(onClick?.let { { _: android.view.View -> it() } })
    }
}

/** The chats: each row shows the chat's name over its last message; a tap opens the chat, a long tap its menu. */
internal class ChatsAdapter(private val router: Router, private val chatMenu: ChatHolderDialogMenuViewController) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val diffCallback = ChatsDiffCallback(this)

    override fun getItemCount() = diffCallback.newList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TextRow(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = diffCallback.newList[position]
        (holder as TextRow).bind("${item.name}\n${item.lastMessage}") { router.openChat(item.id) }
        holder.itemView.setOnLongClickListener {
            chatMenu.show(item)
            true
        }
    }
}

/** Compares the list shown ([oldList]) with the one to show ([newList]): rows are the same chat by id. */
class ChatsDiffCallback(val adapter: RecyclerView.Adapter<*>) : DiffUtil.Callback() {
    var oldList: List<ChatListItem> = emptyList()
    var newList: List<ChatListItem> = emptyList()

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
}

/**
 * The banners over the chats, recomputed by [updateBanners] from what the list knows: a banner
 * asking to turn on notifications while they are off.
 */
class BannerAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var organizationId = 0L
    var personalInfo: Any? = null
    var chatCount = -1
    var isConnected = false

    private var banners = emptyList<String>()

    fun getBannerIds(): List<String> = banners

    fun updateBanners() {
        val updated = listOfNotNull(ENABLE_NOTIFICATIONS.takeUnless { NotificationManagerCompat.from(activity).areNotificationsEnabled() })
        if (updated == banners) return
        banners = updated
        notifyDataSetChanged()
    }

    override fun getItemCount() = banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TextRow(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder as TextRow).bind(activity.getString(R.string.messenger_enable_notifications), null)

    private companion object {
        const val ENABLE_NOTIFICATIONS = "enable notifications"
    }
}

/** The users suggested to write to, shown as given by the last [refresh]. */
class UserSuggestAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var suggestions: List<String> = emptyList()
    private var shown: List<String> = emptyList()

    fun refresh() {
        shown = suggestions
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TextRow(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as TextRow).bind(shown[position], null)
}
