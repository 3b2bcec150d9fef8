/*
 * Adapter for recent global search entries that keeps the base adapter's flow but records each
 * clicked item in recents before handling the click. It maps headers, chats and users to the
 * recent view types, turns off the long-press menu, and can hide every row through
 * isRecentsVisible.
 */
package com.yandex.messaging.ui.globalsearch.recycler

import android.content.Context
import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.GlobalSearchItem.ChatItem
import com.yandex.messaging.internal.search.GlobalSearchItem.HeaderItem
import com.yandex.messaging.internal.search.GlobalSearchItem.UserItem
import com.yandex.messaging.internal.search.domain.AddGlobalSearchItemToRecents
import com.yandex.messaging.internal.search.domain.ClearRecentGlobalSearchItems
import com.yandex.messaging.navigation.Router
import globalsearchdi.MenuPresenterFactory
import invite.InviteHelper
import ru.yandex.mobile.gasstations.R
import searchviewholders.ViewHolderFactory

internal class GlobalSearchRecentsAdapter(
    context: Context,
    viewHolderFactory: ViewHolderFactory,
    menuPresenterFactory: MenuPresenterFactory,
    router: Router,
    inviteHelper: InviteHelper,
    private val addToRecents: AddGlobalSearchItemToRecents,
    private val clearRecents: ClearRecentGlobalSearchItems
) : GlobalSearchBaseAdapter(viewHolderFactory, menuPresenterFactory, router, inviteHelper) {

    /**
     * Built once from string resources; its action clears the stored recents and ignores the
     * result passed to the callback.
     */
    private val headerItem =
        HeaderItem(
            context.resources.getString(R.string.global_search_recent_chats_section),
            context.resources.getString(R.string.global_search_clear_recents)
        ) {
            clearRecents.perform(Unit) {}
        }

    var isRecentsVisible = true

    override fun onItemClicked(searchItem: GlobalSearchItem) {
        // Recorded before the base handler opens the chat or sends the invite.
        addToRecents.perform(searchItem) {}
        super.onItemClicked(searchItem)
    }

    final override fun getItemViewType(position: Int): Int {
        return when (results[position]) {
            is HeaderItem -> ItemViewType.RECENT_HEADER.ordinal
            is ChatItem -> ItemViewType.RECENT_CHAT.ordinal
            is UserItem -> ItemViewType.RECENT_USER.ordinal
            else -> super.getItemViewType(position)
        }
    }

    final override fun header(): HeaderItem {
        return headerItem
    }

    override val isMenuEnabled: Boolean
        get() = false

    /**
     * When hidden, reports zero rows while results stays intact, so setting the flag back to true
     * shows the same list again.
     */
    override fun getItemCount(): Int {
        return if (isRecentsVisible) {
            super.getItemCount()
        } else {
            0
        }
    }
}
