package com.yandex.messaging.internal.view.chatlist

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.suspend.extensions.execute
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatlist.ChatListUi
import java.io.Closeable
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The chat list: the signed-in user's chats as the server's history gives them, each with its
 * name and last message, the latest first. A tap on a chat opens its timeline.
 */
class ChatListViewController(activity: Activity, private val profile: Profile, private val router: Router) : Brick() {

    class Item(val chatId: String, val name: String, val lastMessage: String, val timestamp: Long)

    private val ui = ChatListUi(activity)
    private val adapter = ChatsAdapter()
    private var scope: CoroutineScope? = null
    private var subscription: Closeable? = null

    init {
        ui.fab.visibility = View.GONE
        ui.recyclerView.layoutManager = LinearLayoutManager(activity)
        ui.recyclerView.adapter = adapter
    }

    override fun getView(): View = ui.root

    override fun onBrickAttach() {
        val scope = MainScope().also { scope = it }
        subscription = profile.userComponentHolder.subscribe { user -> scope.launch { load(user) } }
    }

    override fun onBrickDetach() {
        subscription?.close()
        subscription = null
        scope?.cancel()
        scope = null
    }

    /** Asks the server for the last message of each chat of [user], and each chat's name; a refused history shows no chats. */
    private suspend fun load(user: UserComponent) {
        val history = HistoryRequest().apply { limit = 1 }.execute(user.socketConnection(), Dispatchers.IO)
        val chats = if (history.status == 0) history.chats.orEmpty() else emptyArray()
        adapter.items = chats.map { chat ->
            val last = chat.messages?.lastOrNull()?.serverMessage
            Item(
                chat.chatId,
                user.authorizedApiCalls().chatName(chat.chatId) ?: chat.chatId,
                last?.clientMessage?.plain?.text?.messageText.orEmpty(),
                last?.serverMessageInfo?.timestamp ?: 0L,
            )
        }.sortedByDescending { it.timestamp }
    }

    private suspend fun AuthorizedApiCalls.chatName(chatId: String): String? = suspendCancellableCoroutine { continuation ->
        val call = getChatInfo(object : AuthorizedApiCalls.ChatCallback {
            override fun onChatCreated(chat: ChatData, user: UserData?) = continuation.resume(chat.name)

            override fun onError(error: Error) = continuation.resume(null)
        }, chatId)
        continuation.invokeOnCancellation { call.cancel() }
    }

    private inner class ChatsAdapter : RecyclerView.Adapter<ChatsAdapter.Holder>() {
        inner class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        var items: List<Item> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.text.text = "${item.name}\n${item.lastMessage}"
            holder.text.setOnClickListener { router.openChat(item.chatId) }
        }
    }
}
