/*
 * Callback set for changes committed to the messenger cache, one method per kind of change. Some
 * methods name a chat by string id and others by internal numeric id, so an implementation must
 * handle both kinds of key.
 */
package cache

import timeline.OwnerSeenMarkerChange
import timeline.TimelineChange

/** Hears what a commit of the messenger cache changed, one call for each kind of change. */
interface MessengerCacheListener {
    fun onChatMetadataChanged(chatId: String)
    fun onChatListChanged()
    fun onSpamMarkerChanged(chatId: String)
    fun onThreadListChanged()
    fun onChatTranslationChanged(chatInternalId: Long, lang: String?)
    /**
     * The set of inserted chats may be null.
     */
    fun onChatsInserted(chatInternalIds: HashSet<Long>?)
    fun onPersonalInfoChanged()
    fun onRestrictionsChanged()
    fun onUserRestrictionsChanged(userId: String)
    fun onChatOrganizationsChanged(chatIds: Set<Long>)
    fun onChatViewChanged(id: String)
    fun onOwnerSeenMarkerChanged(chatInternalId: Long, seenMarker: OwnerSeenMarkerChange)
    fun onUsersListChanged()
    fun onUserDataChanged(guid: String)
    fun onPrivacyChanged()
    fun onMessagesChanged(chatInternalId: Long, timestamps: Collection<Long>)
    /**
     * The timeline change may be null.
     */
    fun onMessageTimelineChanged(chatInternalId: Long, chatMessages: TimelineChange?)
    fun onChatAdminsChanged(chatInternalId: Long)
    fun onUserStatusesChanged()
    fun onChatMembersChanged(chatInternalId: Long)
    fun onUnseenCountChanged()
}
