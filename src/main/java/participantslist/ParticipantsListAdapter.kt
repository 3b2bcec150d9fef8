package participantslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import chatparticipants.ParticipantsListCallbacks
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.domain.chat.ChatRole
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsSearchSource
import disposable.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.yandex.mobile.gasstations.R

/**
 * A list of a chat's participants from [source]: a row each, a user under the name the cache keeps
 * for them, a group or department under its own; the chat's admins are marked.
 */
abstract class ParticipantsListAdapter(
    protected val source: ParticipantsSearchSource,
    private val cacheStorage: MessengerCacheStorage,
) : RecyclerView.Adapter<ParticipantsListAdapter.Row>(), ParticipantsSearchSource.ParticipantsListener {

    override val roles = listOf(ChatRole.Admin, ChatRole.Member)

    /** The rows on screen. */
    val rows = ArrayList<Row?>()

    private var items: List<BusinessItem> = emptyList()
    private var admins: Set<String> = emptySet()
    protected var subscription: Disposable? = null

    /** What a tap on a row opens; told when the list is shown and hidden. */
    var callbacks: ParticipantsListCallbacks? = null

    /** The chat and its admins, as the server tells them. */
    fun bind(chatInfo: ChatInfo, admins: Set<String>) {
        this.admins = admins
        refresh()
    }

    /** Takes the rows from the source, subscribing to it first if this list is not yet. */
    fun refresh() {
        if (subscription == null) subscription = subscribe()
        notifyDataSetChanged()
    }

    protected abstract fun subscribe(): Disposable

    protected fun show(items: List<BusinessItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.msg_vh_participant, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) = holder.bind(items[position])

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        callbacks?.onAttach()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        callbacks?.onDetach()
    }

    override fun onViewAttachedToWindow(holder: Row) {
        rows.add(holder)
    }

    override fun onViewDetachedFromWindow(holder: Row) {
        rows.remove(holder)
    }

    inner class Row(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.participant_name)
        private val role = view.findViewById<TextView>(R.id.participant_role)
        private var item: BusinessItem? = null

        init {
            view.setOnClickListener { item?.let { callbacks?.onItemClick(it) } }
        }

        /** What loads the row's name; a new one replaces (and closes) the one before. */
        var subscription: Disposable? = null
            set(value) {
                field?.close()
                field = value
            }

        /** The title's controller, while the row has one. */
        val titleAdapter = TitleSlot()

        fun bind(item: BusinessItem) {
            this.item = item
            role.visibility = if (item is BusinessItem.User && item.guid in admins) View.VISIBLE else View.GONE
            refresh()
        }

        /** Shows the row's name again, a user's as the cache has it now. */
        fun refresh() {
            when (val item = item) {
                is BusinessItem.User -> {
                    name.text = item.guid
                    val scope = MainScope()
                    scope.launch {
                        val shown = withContext(Dispatchers.IO) { cacheStorage.database.usersDao().getDisplayName(item.guid) }
                        shown?.let { name.text = it }
                    }
                    subscription = Disposable { scope.cancel() }
                }
                is BusinessItem.Group -> {
                    subscription = null
                    name.text = item.name
                }
                is BusinessItem.Department -> {
                    subscription = null
                    name.text = item.name
                }
                null -> Unit
            }
        }
    }

    class TitleSlot {
        var controller: Disposable? = null
    }
}
