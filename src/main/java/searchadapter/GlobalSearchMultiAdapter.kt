/*
 * Joins six section adapters into one RecyclerView adapter, laying their items end to end in list
 * order. A position is mapped to its section by walking the sections and subtracting each one's
 * current count. A view type is the section's index times 100 plus the section's own type, so
 * holder creation can be routed back to the right section. A full data change in any section
 * refreshes the whole list.
 */
package searchadapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.domain.AddGlobalSearchItemToRecents
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.globalsearch.recycler.GlobalSearchBaseAdapter
import com.yandex.messaging.ui.globalsearch.recycler.GlobalSearchBaseAdapter.ItemViewType
import com.yandex.messaging.ui.globalsearch.recycler.GlobalSearchRecentsAdapter
import globalsearchdi.MenuPresenterFactory
import invite.InviteHelper
import ru.yandex.mobile.gasstations.R
import searchviewholders.ViewHolderFactory

/**
 * The global search's list: the recent items, then the people suggested, the chats, the people and
 * the messages found, and the placeholder, one section after another.
 */
class GlobalSearchMultiAdapter internal constructor(
    internal val recentsAdapter: GlobalSearchRecentsAdapter,
    private val suggestionsAdapter: SectionAdapter,
    internal val chatsAdapter: SectionAdapter,
    internal val contactsAdapter: SectionAdapter,
    internal val messagesAdapter: SectionAdapter,
    internal val placeholderAdapter: SectionAdapter,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * List order is display order, and a section's index here is the section part of each of its
     * view types.
     */
    private val sections: List<GlobalSearchBaseAdapter> =
        listOf(recentsAdapter, suggestionsAdapter, chatsAdapter, contactsAdapter, messagesAdapter, placeholderAdapter)

    init {
        // One observer serves all sections. Only onChanged is overridden, so a section's
        // item-range notifications are not passed on.
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
        }
        sections.forEach { it.registerAdapterDataObserver(observer) }
    }

    /** The users suggested to write to, by their ids. */
    fun setUserSuggestions(suggestions: Array<String>) =
        suggestionsAdapter.setResults(suggestions.map { GlobalSearchItem.UserItem(it, it) })

    /**
     * Returns the section and the position inside it. With counts recents 2, suggestions 0 and
     * chats 3, position 4 becomes 2 after recents, skips the empty suggestions and lands on chats
     * at 2. A position at or past the total throws.
     */
    private fun locate(position: Int): Pair<GlobalSearchBaseAdapter, Int> {
        var rest = position
        for (section in sections) {
            if (rest < section.itemCount) return section to rest
            rest -= section.itemCount
        }
        throw IndexOutOfBoundsException("position $position")
    }

    /**
     * Summed anew on each call, so it follows the sections' current counts.
     */
    override fun getItemCount() = sections.sumOf { it.itemCount }

    override fun getItemViewType(position: Int): Int {
        val (section, local) = locate(position)
        // Chats is index 2, so its own type 5 becomes 205. This holds only while each section's
        // own type stays under 100.
        return sections.indexOf(section) * TYPES_PER_SECTION + section.getItemViewType(local)
    }

    /**
     * Undoes the encoding: 205 / 100 = 2 picks chats, and 205 % 100 = 5 is its own type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        sections[viewType / TYPES_PER_SECTION].onCreateViewHolder(parent, viewType % TYPES_PER_SECTION)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The section that created the holder for this type also binds it, at its local position.
        val (section, local) = locate(position)
        section.onBindViewHolder(holder, local)
    }

    /**
     * A section of found items under its header: [userType] and [chatType] are the view types of its
     * users and chats; a user or chat opened from it joins the recent items.
     */
    internal class SectionAdapter(
        private val addToRecents: AddGlobalSearchItemToRecents,
        viewHolderFactory: ViewHolderFactory,
        menuPresenterFactory: MenuPresenterFactory,
        router: Router,
        inviteHelper: InviteHelper,
        private val header: GlobalSearchItem.HeaderItem,
        private val headerType: ItemViewType,
        private val userType: ItemViewType = ItemViewType.GLOBAL_USER,
        private val chatType: ItemViewType = ItemViewType.GLOBAL_CHAT,
    ) : GlobalSearchBaseAdapter(viewHolderFactory, menuPresenterFactory, router, inviteHelper) {

        override fun header() = header

        override fun onItemClicked(searchItem: GlobalSearchItem) {
            // The item joins the recents first, with an empty completion callback, and then the
            // base adapter handles the click.
            addToRecents.perform(searchItem) {}
            super.onItemClicked(searchItem)
        }

        /**
         * Types are the ordinals of the configured ItemViewType values; items of any other kind
         * use the base adapter's type.
         */
        override fun getItemViewType(position: Int): Int = when (results[position]) {
            is GlobalSearchItem.HeaderItem -> headerType.ordinal
            is GlobalSearchItem.UserItem -> userType.ordinal
            is GlobalSearchItem.ChatItem -> chatType.ordinal
            else -> super.getItemViewType(position)
        }
    }

    internal companion object {
        /**
         * The factor in the view type encoding. A section's own type must stay below it for
         * division and remainder to recover both parts.
         */
        private const val TYPES_PER_SECTION = 100

        fun create(
            context: Context,
            viewHolderFactory: ViewHolderFactory,
            menuPresenterFactory: MenuPresenterFactory,
            router: Router,
            inviteHelper: InviteHelper,
            recentsAdapter: GlobalSearchRecentsAdapter,
            addToRecents: AddGlobalSearchItemToRecents,
        ): GlobalSearchMultiAdapter {
            // Every section keeps the default chat type; only the suggestions pass a user type of
            // their own.
            fun section(title: Int, type: ItemViewType, userType: ItemViewType = ItemViewType.GLOBAL_USER) = SectionAdapter(
                addToRecents, viewHolderFactory, menuPresenterFactory, router, inviteHelper,
                GlobalSearchItem.HeaderItem(context.getString(title)), type, userType
            )
            // Argument order fixes the section order. Chats and people share the global header
            // type, while the suggestions use the local header and user types.
            return GlobalSearchMultiAdapter(
                recentsAdapter,
                section(R.string.global_search_suggests_section, ItemViewType.LOCAL_HEADER, ItemViewType.LOCAL_USER),
                section(R.string.global_search_chats_section, ItemViewType.GLOBAL_HEADER),
                section(R.string.global_search_contacts_section, ItemViewType.GLOBAL_HEADER),
                section(R.string.global_search_messages_section, ItemViewType.MESSAGE_HEADER),
                section(R.string.global_search_placeholder_section, ItemViewType.INVITE_HEADER),
            )
        }
    }
}
