package mediabrowserdata

import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetMediaMessagesParams
import com.yandex.messaging.internal.entities.GetUsersDataParam
import com.yandex.messaging.internal.entities.UsersData
import com.yandex.messaging.internal.entities.message.ServerMessage
import com.yandex.messaging.internal.net.call
import com.yandex.messaging.internal.net.getMediaMessages
import com.yandex.messaging.paging.PagedLoader
import com.yandex.messaging.paging.chat.RequestMessageType
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.internal.net.SuccessResponse
import mediabrowser.MediaBrowserDataItem

/** A chat's message as a media browser tab reads it: with its author's name, and whether the user wrote it. */
class MediaMessage(val message: ServerMessage, val chatId: String, val authorId: String?, val authorName: String?, val isOwn: Boolean) {
    val timestamp: Long get() = message.serverMessageInfo.timestamp
}

/**
 * Makes the loaders of a media browser tab: the chat's messages of the tab's [types] (those whose
 * text or file name hold a search query, if one is given) from the server, newest first, a page at
 * a time, each read into an item by [read].
 */
class PagedLoaderFactory<T : MediaBrowserDataItem>(
    private val profile: Profile,
    private val chatId: String,
    private val types: Array<RequestMessageType>,
    private val read: suspend (MediaMessage) -> T?,
) {
    fun create(query: String?): PagedLoader<Long, T> = PagedLoader(PAGE_SIZE) { after, pageSize -> load(query, after, pageSize) }

    private suspend fun load(query: String?, after: T?, pageSize: Int): List<T>? {
        val user = profile.userComponentHolder.awaitUserComponent()
        val api = user.authorizedApiCalls()
        // A page of the messages before the last one loaded (from the newest at first).
        val params = GetMediaMessagesParams(chatId, after?.messageTimestamp?.minus(1) ?: Long.MAX_VALUE, pageSize, 0, types, query)
        val messages = (api.getMediaMessages(params) as? SuccessResponse ?: return null).response.messages.reversed()
        val authors = messages.mapNotNull { it.serverMessageInfo.from?.userId }.distinct()
        val names = if (authors.isEmpty()) emptyMap() else {
            val users = api.call("get_users_data", GetUsersDataParam(authors.toTypedArray()), UsersData::class.java) as? SuccessResponse
            users?.response?.users.orEmpty().associate { it.userId to it.displayName }
        }
        return messages.mapNotNull { message ->
            val author = message.serverMessageInfo.from?.userId
            read(MediaMessage(message, chatId, author, names[author], author == user.guid()))
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
