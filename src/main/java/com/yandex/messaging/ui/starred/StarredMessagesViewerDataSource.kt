/*
 * Loads a chat's starred messages one page at a time for PagedLoader. Each load waits for a
 * signed-in user component and asks the server for up to one page of starred messages after the
 * last loaded item's timestamp. It then turns the reply into list items through a message cursor.
 */
package com.yandex.messaging.ui.starred

import android.content.Context
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetStarredMessagesParams
import com.yandex.messaging.internal.net.getStarredMessages
import com.yandex.messaging.profile.Profile
import cursors.MessageCursor
import com.yandex.messaging.internal.net.SuccessResponse
import com.yandex.messaging.paging.PagedLoader
import starredlist.StarredListItem

/** The user's starred messages of the chat, newest first, page by page as the server gives them. */
class StarredMessagesViewerDataSource(val context: Context, private val chatRequest: ChatRequest, private val profile: Profile) {

    val pagedLoader = PagedLoader<Long, StarredListItem>(PAGE_SIZE) { after, pageSize -> load(after, pageSize) }

    private suspend fun load(after: StarredListItem?, pageSize: Int): List<StarredListItem>? {
        // Suspends until a user component exists, so nothing loads while no user is signed in.
        val user = profile.userComponentHolder.awaitUserComponent()
        // The first page passes a null timestamp; later pages pass the last item's, so with pages
        // of 20 the second request continues from the 20th item.
        val params = GetStarredMessagesParams(chatRequest.id(), after?.ref?.timestamp, pageSize)
        // Any response other than a success gives the loader null rather than an empty page.
        val response = user.authorizedApiCalls().getStarredMessages(params) as? SuccessResponse ?: return null
        val cursor = MessageCursor(response.response.messages.toList(), user.guid())
        // The items come from mapCursor walking the cursor inside a sequence, collected into a
        // list.
        return sequence { mapCursor(cursor, this@StarredMessagesViewerDataSource) }.toList()
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
