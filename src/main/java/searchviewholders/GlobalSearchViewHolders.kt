/*
 * Builds the global search's rows. The factory inflates one item layout for both user and chat
 * rows. Their shared base binds the key's name into the title and reports taps with the bound key.
 * The invite row has a fixed title and always reports the invite item, and the header row is built
 * in code with a public title whose typeface SectionDecoration sets.
 */
package searchviewholders

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.BrickViewHolder
import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.search.GlobalSearchItem
import displaychat.AvatarLoader
import ru.yandex.mobile.gasstations.R

/** Makes the global search's user and chat rows, and hands the message rows what they show with. */
class ViewHolderFactory(
    val avatarLoader: AvatarLoader,
    val userInfoUseCase: GetUserInfoUseCase,
    val messageObservable: SpannableMessageObservable,
) {
    fun createUser(parent: ViewGroup, clickListener: (GlobalSearchItem) -> Unit) = UserViewHolder(inflateItem(parent), clickListener)

    fun createChat(parent: ViewGroup, clickListener: (GlobalSearchItem) -> Unit) = ChatViewHolder(inflateItem(parent), clickListener)

    /**
     * attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches the
     * view itself.
     */
    private fun inflateItem(parent: ViewGroup) =
        LayoutInflater.from(parent.context).inflate(R.layout.msg_vh_global_search_item, parent, false)
}

/** A found item's row: its name, and a tap tells the listener of the item. */
abstract class NamedItemViewHolder(view: View, clickListener: (GlobalSearchItem) -> Unit) :
    BrickViewHolder<GlobalSearchItem, Unit>(view) {

    private val title: TextView = view.findViewById(R.id.global_search_item_title)

    init {
        // Before the first bind the key is null, and a tap does nothing.
        view.setOnClickListener { key?.let(clickListener) }
    }

    abstract fun name(item: GlobalSearchItem): String

    /**
     * Keys compare by equality, so an equal item counts as the same row.
     */
    override fun isSameKey(prevKey: GlobalSearchItem, newKey: GlobalSearchItem) = prevKey == newKey

    override fun onBind() {
        // Subclasses supply the name; a null key clears the title.
        title.text = key?.let(::name)
    }
}

class UserViewHolder(view: View, clickListener: (GlobalSearchItem) -> Unit) : NamedItemViewHolder(view, clickListener) {
    /**
     * The cast throws ClassCastException if an item other than a user is bound to this row.
     */
    override fun name(item: GlobalSearchItem) = (item as GlobalSearchItem.UserItem).name
}

class ChatViewHolder(view: View, clickListener: (GlobalSearchItem) -> Unit) : NamedItemViewHolder(view, clickListener) {
    /**
     * The cast throws ClassCastException if an item other than a chat is bound to this row.
     */
    override fun name(item: GlobalSearchItem) = (item as GlobalSearchItem.ChatItem).name
}

/** The invite row: a tap tells the listener of the invite item. */
class InviteViewHolder(parent: ViewGroup, clickListener: (GlobalSearchItem) -> Unit) :
    BrickViewHolder<GlobalSearchItem, Unit>(LayoutInflater.from(parent.context).inflate(R.layout.msg_vh_global_search_item, parent, false)) {

    init {
        itemView.findViewById<TextView>(R.id.global_search_item_title).setText(R.string.messenger_global_search_invite_btn)
        // Reports the single InviteItem, whatever key is bound.
        itemView.setOnClickListener { clickListener(GlobalSearchItem.InviteItem) }
    }

    /**
     * Always true, since every invite row shows the same thing.
     */
    override fun isSameKey(prevKey: GlobalSearchItem, newKey: GlobalSearchItem) = true
}

/** A section's title, with its action's button when it has one. */
class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    gravity = Gravity.CENTER_VERTICAL
    val padding = (12 * resources.displayMetrics.density).toInt()
    /**
     * No bottom padding, so the header's text sits directly above the row that follows it.
     */
    setPadding(padding, padding, padding, 0)
    /**
     * The title is child 0 and takes the spare width; the action is child 1, and the fields below
     * find both by these indices.
     */
    addView(TextView(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    addView(TextView(context).apply { setTextColor(context.getColor(R.color.messaging_title_button_text)) })
}) {
    val title = (itemView as ViewGroup).getChildAt(0) as TextView
    private val action = (itemView as ViewGroup).getChildAt(1) as TextView

    fun bind(item: GlobalSearchItem.HeaderItem, data: Unit?) {
        title.text = item.title
        // The action shows only when it has text. Its click listener is replaced on each bind, and
        // a null onAction makes a tap do nothing.
        action.text = item.actionText
        action.visibility = if (item.actionText != null) View.VISIBLE else View.GONE
        action.setOnClickListener { item.onAction?.invoke() }
    }
}
