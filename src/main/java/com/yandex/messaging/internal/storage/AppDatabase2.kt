/*
 * Declares everything callers get from the cache: one accessor for each DAO, default members built
 * from those accessors, and the methods that open and run transactions, take read locks, register
 * commit listeners, and report on or close the database. The default getters and functions build a
 * new wrapper object on each call rather than holding one. addresseeDao works only when the
 * implementation is itself a RoomDatabase.
 */
package com.yandex.messaging.internal.storage

import buckets.BucketDao
import buckets.ChatViewDao
import chatmetadata.ChatMetadataDao
import chatrequests.ChatMiniappDao
import chatrequests.PendingChatRequestsDao
import chatsettings.ChatMutingDao
import chatsettings.ChatNotificationsDao
import chatsettings.UserRolesDao
import chatstore.ChatTrackingDao
import chatstore.ChatsDao
import chatstore.CommunicationFullScreenInfoBinding
import chatstore.LastMessageDao
import chatstore.PinnedMessagesDao
import chatstore.RevisionsDao
import chatstore.ThreadTrackingDao
import chatstore.UnreadsDao
import com.yandex.messaging.internal.storage.chats.SavedMessagesDao
import com.yandex.messaging.internal.storage.chats.ThreadsDao
import com.yandex.messaging.internal.storage.members.AdminsDao
import com.yandex.messaging.internal.storage.members.MembersDao
import com.yandex.messaging.internal.storage.messages.MessagesDao
import com.yandex.messaging.internal.storage.messages.MessagesViewDao
import com.yandex.messaging.internal.storage.pending.PendingMessageDao
import com.yandex.messaging.internal.storage.persistentqueue.PersistentQueueDao
import com.yandex.messaging.internal.storage.stickers.StickersDao
import com.yandex.messaging.internal.storage.users.UsersDao
import com.yandex.messaging.internal.storage.users.UsersStorage
import com.yandex.messaging.internal.storage.chats.ChatsStorage
import contacts.LocalContactsDao
import moderation.ModerationChoiceDao
import namespaces.HiddenNamespacesDao
import namespaces.NoPhoneNamespacesDao
import participants.ParticipantsCountDao
import personalinfo.PersonalMentionsDao
import personalinfo.PersonalUserInfoDao
import pinnedchats.PinnedChatsDao
import polls.PendingPollVotesDao
import preferences.ChatPreferencesDao
import preferences.PrivacyDao
import searchdata.SearchDelegate
import sharing.SharingDao
import transactions.LoadingState
import transactions.Transaction
import translations.MessageTranslationsDao
import unseen.UnseenDao
import userstore.OrganizationsDao
import userstore.UpdateStorage
import userstore.UserContactsDao
import userstore.UserEmployeeDao
import userstore.UserMetadataDao
import userstore.UserStorageDao
import versions.BucketVersionDao
import versions.EditHistoryCacheTimestampsDao

/**
 * The messenger's cache database: its DAOs, its write transactions and the listeners told of
 * each commit.
 */
interface AppDatabase2 {

    /** Told of every committed outermost transaction, with what it changed. */
    fun interface Listener {
        fun onChanged(changes: Map<Int, Any>)
    }

    fun adminsDao(): AdminsDao
    fun bucketDao(): BucketDao
    fun bucketVersionDao(): BucketVersionDao
    fun chatMetadataDao(): ChatMetadataDao
    fun chatMiniappDao(): ChatMiniappDao
    fun chatMutingDao(): ChatMutingDao
    fun chatNotificationsDao(): ChatNotificationsDao
    fun chatPreferencesDao(): ChatPreferencesDao
    fun chatTrackingDao(): ChatTrackingDao
    fun chatViewDao(): ChatViewDao
    fun chatsDao(): ChatsDao
    fun editHistoryCacheTimestampsDao(): EditHistoryCacheTimestampsDao
    fun hiddenNamespacesDao(): HiddenNamespacesDao
    fun lastMessageDao(): LastMessageDao
    fun localContactsDao(): LocalContactsDao
    fun membersDao(): MembersDao
    fun messageTranslationsDao(): MessageTranslationsDao
    fun messagesDao(): MessagesDao
    fun messagesViewDao(): MessagesViewDao
    fun moderationChoiceDao(): ModerationChoiceDao
    fun noPhoneNamespacesDao(): NoPhoneNamespacesDao
    fun organizationsDao(): OrganizationsDao
    fun participantsCountDao(): ParticipantsCountDao
    fun pendingChatRequestsDao(): PendingChatRequestsDao
    fun pendingMessageDao(): PendingMessageDao
    fun pendingPollVotesDao(): PendingPollVotesDao
    fun persistentQueueDao(): PersistentQueueDao
    fun personalMentionsDao(): PersonalMentionsDao
    fun personalUserInfoDao(): PersonalUserInfoDao
    fun pinnedChatsDao(): PinnedChatsDao
    fun pinnedMessagesDao(): PinnedMessagesDao
    fun privacyDao(): PrivacyDao
    fun revisionsDao(): RevisionsDao
    fun savedMessagesDao(): SavedMessagesDao
    fun sharingDao(): SharingDao
    fun stickersDao(): StickersDao
    fun threadTrackingDao(): ThreadTrackingDao
    fun threadsDao(): ThreadsDao
    fun unreadsDao(): UnreadsDao
    fun unseenDao(): UnseenDao
    fun updateStorage(): UpdateStorage
    fun updatesDao(): CommunicationFullScreenInfoBinding
    fun userContactsDao(): UserContactsDao
    fun userEmployeeDao(): UserEmployeeDao
    fun userMetadataDao(): UserMetadataDao
    fun userRolesDao(): UserRolesDao
    fun userStorageDao(): UserStorageDao
    fun usersDao(): UsersDao

    /** The users and chats as names and avatars read them. */
    val usersStorage: UsersStorage get() = UsersStorage(usersDao())
    /**
     * Like usersStorage, this is a fresh ChatsStorage over chatsDao() on each read, so callers
     * that want to reuse one must keep the returned object.
     */
    val chatsStorage: ChatsStorage get() = ChatsStorage(chatsDao())

    /** The chats that something may be shared to. */
    val sharingQueries: SharingDao get() = sharingDao()

    fun getSearchDelegate(): SearchDelegate

    fun getDatabaseSize(): Long

    fun nextInternalId(): Long

    /**
     * The cast throws ClassCastException unless the implementation is also a RoomDatabase; each
     * call builds a new AddresseeDao.
     */
    fun addresseeDao() = AddresseeDao(this as androidx.room.RoomDatabase)

    fun getChatInternalId(chatId: String): Long

    /** The server's files that this device keeps. */
    fun fileCache() = FileCache()

    fun takeSnapshot(): LoadingState

    fun openTransaction(): Transaction

    /**
     * The block is given the database, so its writes go through the same DAO accessors as any
     * other caller.
     */
    fun transaction(block: (AppDatabase2) -> Unit)

    /**
     * The result is typed T?, so callers must handle null whatever the block itself returns.
     */
    fun <T> runWithReadLock(block: (AppDatabase2) -> T): T?

    fun commitPending()

    fun addListener(listener: AppDatabase2.Listener)

    fun removeListener(listener: AppDatabase2.Listener)

    fun flush()

    fun isWritable(): Boolean

    fun closeDatabase()
}
