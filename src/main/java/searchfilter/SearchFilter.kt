package searchfilter

import storageentities.ChatData

/** A user as a search filter sees them: their id and whether they accepted the terms. */
class FilterUser(val publicUserId: String, val isTermsAccepted: Boolean)

/** Which chats and users a search keeps. */
interface SearchFilter {
    fun acceptsChat(chat: ChatData): Boolean

    fun acceptsUser(user: FilterUser): Boolean
}
