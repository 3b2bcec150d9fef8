/*
 * Lists a message's reactions in its menu and loads them from the chat's local cache.
 * ReactionsAdapter binds FullReactionInfo rows to padded TextViews. Each row is labelled with a
 * sign from a string array and its count, the reader's own reaction is highlighted, and taps go to
 * onReactionClick. When ReactionsChooserObservable.Delegate gets a user component, it reads the
 * cached message on the IO dispatcher and parses its stored JSON into MessageData. It then maps
 * the message's reactions to FullReactionInfo and passes them to a ReactionsListener.
 */
package chooser

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.AuthorizedObservable
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.entities.FullReactionInfo
import com.yandex.messaging.internal.entities.MessageData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import messagereactions.ReactionsListener
import ru.yandex.mobile.gasstations.R

/** The reactions of a message's menu, each its sign and count; a tap gives its type and whether the reader had chosen it. */
class ReactionsAdapter : RecyclerView.Adapter<ReactionsAdapter.Holder>() {
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * Does nothing until a screen sets it.
     */
    var onReactionClick: (Int, Boolean) -> Unit = { _, _ -> }

    private var reactions: List<FullReactionInfo> = emptyList()

    /**
     * Replaces the whole list and redraws every row, since no diff is computed.
     */
    fun setReactions(reactions: List<FullReactionInfo>) {
        this.reactions = reactions
        notifyDataSetChanged()
    }

    override fun getItemCount() = reactions.size

    /**
     * setPadding takes pixels, so this padding does not scale with density.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val reaction = reactions[position]
        holder.view.text = reactionText(holder.view, reaction.type, reaction.count)
        // The reader's own reaction stands out.
        holder.view.setBackgroundColor(if (reaction.isChecked) 0xFFBBDEFB.toInt() else 0)
        // The lambda captures this row's reaction, so a tap reports the values bound at that time.
        holder.view.setOnClickListener { onReactionClick(reaction.type, reaction.isChecked) }
    }

    companion object {
        /** A reaction's sign, with its count when someone gave it. */
        fun reactionText(view: TextView, type: Int, count: Int): String {
            val signs = view.resources.getStringArray(R.array.messaging_reactions)
            // Types index the array from 1, so type 1 takes the first sign. A type with no entry,
            // such as 0 or one past the end, shows as '#' and its number, like "#7".
            val sign = signs.getOrElse(type - 1) { "#$type" }
            // A count of 0 or less shows the sign alone; a count of 3 gives the sign, a space and
            // "3".
            return if (count > 0) "$sign $count" else sign
        }
    }
}

/** The reactions of the message whose menu is open, as the cache keeps them. */
class ReactionsChooserObservable(
    val messageRef: LocalMessageRef?,
    val authorizedObservable: AuthorizedObservable,
    val scope: CoroutineScope,
) {
    /**
     * Bound to one message; the result goes to the listener.
     */
    class Delegate(private val messageRef: LocalMessageRef, private val listener: ReactionsListener) : AuthorizedObservable.Delegate {
        override suspend fun onUserComponent(component: UserComponent, chat: AuthorizedObservable) {
            // The database read and the JSON parsing run on the IO dispatcher, and the result
            // comes back to the caller's context.
            val reactions = withContext(Dispatchers.IO) {
                val database = chat.cacheStorage.database
                val stored = database.messagesDao().getMessages(database.getChatInternalId(chat.chatId))
                    .firstOrNull { it.messageHistoryId == messageRef.timestamp }
                // Null when the message isn't stored, has no data, or its data parses to null.
                stored?.data?.let { chat.cacheStorage.moshi.get().adapter(MessageData::class.java).fromJson(it) }?.reactions
            }
            // A null result gives an empty list. Only the type equal to chosen is checked: with
            // types 1, 2 and 3 and chosen 2, only the second row is checked.
            val infos = reactions?.reactions.orEmpty().map { FullReactionInfo(it.type, it.count, it.type == reactions?.chosen) }
            // The server ref is built from the chat id and the local timestamp, which is also
            // passed on its own.
            listener.showReactions(ServerMessageRef(chat.chatId, messageRef.timestamp), messageRef.timestamp, infos)
        }
    }
}
