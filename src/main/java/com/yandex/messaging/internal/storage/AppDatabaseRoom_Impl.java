/*
 * Implements AppDatabaseRoom on top of Room. Each DAO accessor builds its implementation once,
 * passing this database, and caches it in a volatile field using double-checked locking on this
 * object. createOpenHelper() gives Room a RoomOpenHelper whose delegate creates, drops and
 * validates the schema, and forwards create, open and destructive-migration events to the
 * registered callbacks. clearAllTables() empties the schema's tables in one transaction, then
 * checkpoints the write-ahead log and runs VACUUM. createInvalidationTracker() names the tables
 * that can be observed, and getRequiredTypeConverters() tells Room which converters each DAO
 * interface needs. The create, drop, validate, clear and tracker lists are kept in step by hand.
 */
package com.yandex.messaging.internal.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import com.yandex.messaging.internal.storage.chats.SavedMessagesDao;
import com.yandex.messaging.internal.storage.chats.SavedMessagesDaoImpl;
import com.yandex.messaging.internal.storage.chats.ThreadsDao;
import com.yandex.messaging.internal.storage.chats.ThreadsDaoImpl;
import com.yandex.messaging.internal.storage.members.AdminsDao;
import com.yandex.messaging.internal.storage.members.AdminsDaoImpl;
import com.yandex.messaging.internal.storage.members.MembersDao;
import com.yandex.messaging.internal.storage.members.MembersDaoImpl;
import com.yandex.messaging.internal.storage.messages.MessagesDao;
import com.yandex.messaging.internal.storage.messages.MessagesDaoImpl;
import com.yandex.messaging.internal.storage.messages.MessagesViewDao;
import com.yandex.messaging.internal.storage.messages.MessagesViewDaoImpl;
import com.yandex.messaging.internal.storage.pending.PendingMessageDao;
import com.yandex.messaging.internal.storage.persistentqueue.PersistentQueueDao;
import com.yandex.messaging.internal.storage.persistentqueue.PersistentQueueDaoImpl;
import com.yandex.messaging.internal.storage.stickers.StickersDao;
import com.yandex.messaging.internal.storage.stickers.StickersDaoImpl;
import com.yandex.messaging.internal.storage.users.UsersDao;
import com.yandex.messaging.internal.storage.users.UsersDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import buckets.BucketDao;
import buckets.BucketDaoImpl;
import buckets.ChatViewDao;
import buckets.ChatViewDaoImpl;

import chatmetadata.ChatMetadataDao;
import chatmetadata.ChatMetadataDaoImpl;

import chatrequests.ChatMiniappDao;
import chatrequests.ChatMiniappDaoImpl;
import chatrequests.PendingChatRequestsDao;
import chatrequests.PendingChatRequestsDaoImpl;

import chatsettings.ChatMutingDao;
import chatsettings.ChatMutingDaoImpl;
import chatsettings.ChatNotificationsDao;
import chatsettings.ChatNotificationsDaoImpl;
import chatsettings.UserRolesDao;
import chatsettings.UserRolesDaoImpl;

import chatstore.ChatTrackingDao;
import chatstore.ChatsDao;
import chatstore.ChatsDaoImpl;
import chatstore.CommunicationFullScreenInfoBinding;
import chatstore.LastMessageDao;
import chatstore.LastMessageDaoImpl;
import chatstore.PinnedMessagesDao;
import chatstore.PinnedMessagesDaoImpl;
import chatstore.RevisionsDao;
import chatstore.RevisionsDaoImpl;
import chatstore.ThreadTrackingDao;
import chatstore.ThreadTrackingDaoImpl;
import chatstore.UnreadsDao;
import chatstore.UnreadsDaoImpl;
import chatstore.UpdatesDaoImpl;

import contacts.LocalContactsDao;
import contacts.LocalContactsDaoImpl;
import contacts.RemoteContactsDao;
import contacts.RemoteContactsDaoImpl;

import converters.ExistingAttachmentsConverter;
import converters.ForwardsConverter;
import converters.MentionedGuidsConverter;
import converters.PayloadConverter;
import converters.UriConverter;
import converters.UriListConverter;

import helpers.EventLogger;

import moderation.ModerationChoiceDao;
import moderation.ModerationChoiceDaoImpl;

import namespaces.HiddenNamespacesDao;
import namespaces.HiddenNamespacesDaoImpl;
import namespaces.InternalIdDao;
import namespaces.InternalIdDaoImpl;
import namespaces.NoPhoneNamespacesDao;
import namespaces.NoPhoneNamespacesDaoImpl;

import participants.ParticipantsCountDao;
import participants.ParticipantsCountDaoImpl;

import pendingmessages.PendingMessageDaoImpl;

import personalinfo.PersonalMentionsDao;
import personalinfo.PersonalMentionsDaoImpl;
import personalinfo.PersonalUserInfoDao;
import personalinfo.PersonalUserInfoDaoImpl;

import pinnedchats.PinnedChatsDao;
import pinnedchats.PinnedChatsDaoImpl;

import polls.PendingPollVotesDao;
import polls.PendingPollVotesDaoImpl;

import preferences.ChatPreferencesDao;
import preferences.ChatPreferencesDaoImpl;
import preferences.PrivacyDao;
import preferences.PrivacyDaoImpl;

import searchdata.SearchDao;
import searchdata.SearchDaoImpl;

import sharing.SharingDao;
import sharing.SharingDaoImpl;

import support.ViewCacheFactory;

import timelines.CacheTimelineVersionsDao;

import translations.MessageTranslationsDao;
import translations.MessageTranslationsDaoImpl;

import unseen.UnseenDao;
import unseen.UnseenDaoImpl;

import userstore.OrganizationsDao;
import userstore.OrganizationsDaoImpl;
import userstore.Router;
import userstore.UpdateStorage;
import userstore.UpdateStorageImpl;
import userstore.UserContactsDao;
import userstore.UserContactsDaoImpl;
import userstore.UserEmployeeDao;
import userstore.UserMetadataDao;
import userstore.UserMetadataDaoImpl;
import userstore.UserStorageDao;
import userstore.UserStorageDaoImpl;

import versions.BucketVersionDao;
import versions.BucketVersionDaoImpl;
import versions.EditHistoryCacheTimestampsDao;
import versions.EditHistoryCacheTimestampsDaoImpl;

/**
 * Lazily creates one DAO of each kind, each bound to this database. It also creates, drops, checks
 * and clears the schema of the 56 tables named in createInvalidationTracker().
 */
public final class AppDatabaseRoom_Impl extends AppDatabaseRoom {
    /**
     * Each DAO field starts null, and the code here writes it only inside its accessor's
     * synchronized block, and only while it is still null. volatile is what lets the accessor's
     * unlocked first read trust a non-null value: no thread can see the reference before the
     * writes the constructor made. A thread taking the fast path therefore never gets a half-built
     * object. persistentQueueDao is filled by persistentQueueDao().
     */
    public volatile PersistentQueueDaoImpl persistentQueueDao;
    public volatile RemoteContactsDaoImpl remoteContactsDao;
    public volatile UsersDaoImpl usersDao;
    public volatile UserRolesDaoImpl userRolesDao;
    public volatile ChatNotificationsDaoImpl chatNotificationsDao;
    public volatile ChatMutingDaoImpl chatMutingDao;
    public volatile PendingMessageDaoImpl pendingMessageDao;
    public volatile SavedMessagesDaoImpl savedMessagesDao;
    public volatile ThreadsDaoImpl threadsDao;
    public volatile ChatsDaoImpl chatsDao;
    public volatile MembersDaoImpl membersDao;
    public volatile AdminsDaoImpl adminsDao;
    public volatile PinnedChatsDaoImpl pinnedChatsDao;
    public volatile UnseenDaoImpl unseenDao;
    public volatile ParticipantsCountDaoImpl participantsCountDao;
    public volatile MessagesDaoImpl messagesDao;
    public volatile PersonalUserInfoDaoImpl personalUserInfoDao;
    public volatile MessagesViewDaoImpl messagesViewDao;
    public volatile ChatMetadataDaoImpl chatMetadataDao;
    public volatile PersonalMentionsDaoImpl personalMentionsDao;
    public volatile MessageTranslationsDaoImpl messageTranslationsDao;
    /**
     * Declared as Router rather than as an interface or an Impl type. userEmployeeDao() stores a
     * new Router(this) here and returns it as a UserEmployeeDao, so Router has to be assignable to
     * that interface for this class to compile.
     */
    public volatile Router userEmployeeDao;
    public volatile UserContactsDaoImpl userContactsDao;
    /**
     * updateStorage() fills this with an UpdateStorageImpl and returns it through the
     * UpdateStorage interface, which getRequiredTypeConverters() lists with no converters.
     */
    public volatile UpdateStorageImpl updateStorage;
    public volatile OrganizationsDaoImpl organizationsDao;
    public volatile UserStorageDaoImpl userStorageDao;
    public volatile RevisionsDaoImpl revisionsDao;
    /**
     * The field has the concrete type UpdatesDaoImpl, so code that reads it directly sees the full
     * class. Callers of updatesDao() see only the interface that method declares.
     */
    public volatile UpdatesDaoImpl updatesDao;
    public volatile HiddenNamespacesDaoImpl hiddenNamespacesDao;
    public volatile UserMetadataDaoImpl userMetadataDao;
    public volatile LastMessageDaoImpl lastMessageDao;
    public volatile PinnedMessagesDaoImpl pinnedMessagesDao;
    public volatile ModerationChoiceDaoImpl moderationChoiceDao;
    public volatile ThreadTrackingDaoImpl threadTrackingDao;
    public volatile BucketVersionDaoImpl bucketVersionDao;
    public volatile EditHistoryCacheTimestampsDaoImpl editHistoryCacheTimestampsDao;
    public volatile UnreadsDaoImpl unreadsDao;
    /**
     * Typed SharedDao. chatTrackingDao() builds it from this database and the int 6 and hands it
     * out as a ChatTrackingDao, so SharedDao has to be assignable to that interface.
     */
    public volatile SharedDao chatTrackingDao;
    public volatile PendingPollVotesDaoImpl pendingPollVotesDao;
    public volatile NoPhoneNamespacesDaoImpl noPhoneNamespacesDao;
    public volatile InternalIdDaoImpl internalIdDao;
    public volatile PendingChatRequestsDaoImpl pendingChatRequestsDao;
    public volatile ChatMiniappDaoImpl chatMiniappDao;
    public volatile LocalContactsDaoImpl localContactsDao;
    public volatile ChatPreferencesDaoImpl chatPreferencesDao;
    public volatile PrivacyDaoImpl privacyDao;
    public volatile BucketDaoImpl bucketDao;
    public volatile ChatViewDaoImpl chatViewDao;
    public volatile SharingDaoImpl sharingDao;
    public volatile StickersDaoImpl stickersDao;
    /**
     * Filled by getSearchDao(), the one DAO accessor here whose name starts with get. Its caching
     * and locking are the same as in the other accessors.
     */
    public volatile SearchDaoImpl searchDao;

    /**
     * Returns the single PrivacyDaoImpl bound to this database and creates it on the first call.
     * The four steps below form the double-checked pattern that each DAO accessor in this class
     * repeats with its own field.
     */
    @Override
    public final PrivacyDao privacyDao() {
        // Fast path: one volatile read and no lock. Once the DAO exists, every later call from any
        // thread ends here.
        if (privacyDao != null) {
            return privacyDao;
        }
        // Slow path: the monitor of this database object serializes creation. Two threads that
        // both saw null both arrive here. The first to get the lock builds the DAO and the second
        // waits.
        synchronized (this) {
            // Re-check under the lock. Trace: threads A and B both read null at the outer check. A
            // enters, finds null, constructs, stores and leaves. B enters, finds the object A
            // stored and skips construction, so only one PrivacyDaoImpl is ever made.
            if (privacyDao == null) {
                privacyDao = new PrivacyDaoImpl(this);
            }
            // Returned while the lock is still held, by reading the field again, so the caller
            // gets whatever the winning thread stored. If the constructor threw, the field stays
            // null and the lock is released as the exception leaves the block. The next call then
            // tries again.
            return privacyDao;
        }
    }

    /**
     * Same lazy pattern as privacyDao(). The lock is this object, which every DAO accessor here
     * shares. While one thread is constructing the ThreadTrackingDaoImpl, another thread asking
     * for a different DAO that does not exist yet also waits. Calls that find their DAO already
     * built never touch the lock.
     */
    @Override
    public final ThreadTrackingDao threadTrackingDao() {
        if (threadTrackingDao != null) {
            return threadTrackingDao;
        }
        synchronized (this) {
            if (threadTrackingDao == null) {
                threadTrackingDao = new ThreadTrackingDaoImpl(this);
            }
            return threadTrackingDao;
        }
    }

    /**
     * The return type is CommunicationFullScreenInfoBinding while the field holds an
     * UpdatesDaoImpl. getRequiredTypeConverters() lists that same interface.
     */
    @Override
    public final CommunicationFullScreenInfoBinding updatesDao() {
        if (updatesDao != null) {
            return updatesDao;
        }
        // Construction runs at most once per database object. Any caller that arrives after the
        // field is set takes the unlocked return above and never reaches this block.
        synchronized (this) {
            if (updatesDao == null) {
                updatesDao = new UpdatesDaoImpl(this);
            }
            return updatesDao;
        }
    }

    /**
     * The cached PinnedMessagesDaoImpl lives as long as this database object, because nothing here
     * sets the field back to null. clearAllTables() removes rows but leaves every cached DAO
     * object in place, so callers keep the same instance after a clear.
     */
    @Override
    public final PinnedMessagesDao pinnedMessagesDao() {
        if (pinnedMessagesDao != null) {
            return pinnedMessagesDao;
        }
        synchronized (this) {
            if (pinnedMessagesDao == null) {
                pinnedMessagesDao = new PinnedMessagesDaoImpl(this);
            }
            return pinnedMessagesDao;
        }
    }

    /**
     * The constructor receives this, which ties the DAO to this database object. A second
     * AppDatabaseRoom_Impl keeps its own fields and builds its own PendingChatRequestsDaoImpl. The
     * PendingChatRequestsDao interface is registered with no converters in
     * getRequiredTypeConverters().
     */
    @Override
    public final PendingChatRequestsDao pendingChatRequestsDao() {
        if (pendingChatRequestsDao != null) {
            return pendingChatRequestsDao;
        }
        synchronized (this) {
            if (pendingChatRequestsDao == null) {
                pendingChatRequestsDao = new PendingChatRequestsDaoImpl(this);
            }
            return pendingChatRequestsDao;
        }
    }

    /**
     * Java monitors are reentrant. If the LocalContactsDaoImpl constructor asked this database for
     * another DAO on the same thread, that accessor would take the lock again without blocking, so
     * nested first-time creation cannot deadlock on this object's lock.
     */
    @Override
    public final LocalContactsDao localContactsDao() {
        if (localContactsDao != null) {
            return localContactsDao;
        }
        synchronized (this) {
            if (localContactsDao == null) {
                localContactsDao = new LocalContactsDaoImpl(this);
            }
            return localContactsDao;
        }
    }

    /**
     * Creation is lazy: opening the database builds no DAO, and the first call here constructs the
     * UserRolesDaoImpl. Until that call, the public field reads null to any code that looks at it
     * directly.
     */
    @Override
    public final UserRolesDao userRolesDao() {
        if (userRolesDao != null) {
            return userRolesDao;
        }
        synchronized (this) {
            if (userRolesDao == null) {
                userRolesDao = new UserRolesDaoImpl(this);
            }
            return userRolesDao;
        }
    }

    /**
     * The caller receives the ChatPreferencesDao interface, while the field keeps the concrete
     * ChatPreferencesDaoImpl. Replacing the implementation means changing the field type and the
     * constructor call, with no change to callers of this method.
     */
    @Override
    public final ChatPreferencesDao chatPreferencesDao() {
        if (chatPreferencesDao != null) {
            return chatPreferencesDao;
        }
        synchronized (this) {
            if (chatPreferencesDao == null) {
                chatPreferencesDao = new ChatPreferencesDaoImpl(this);
            }
            return chatPreferencesDao;
        }
    }

    /**
     * The outer check may see null even when another thread stored a ChatsDaoImpl a moment
     * earlier. The inner check then finds it, so the race costs one lock acquisition and never a
     * second instance.
     */
    @Override
    public final ChatsDao chatsDao() {
        if (chatsDao != null) {
            return chatsDao;
        }
        synchronized (this) {
            if (chatsDao == null) {
                chatsDao = new ChatsDaoImpl(this);
            }
            return chatsDao;
        }
    }

    /**
     * Hands out one RemoteContactsDaoImpl per database object through the same double-checked
     * steps as the other accessors. Its RemoteContactsDao interface appears in
     * getRequiredTypeConverters() with an empty converter list.
     */
    public final RemoteContactsDao remoteContactsDao() {
        if (remoteContactsDao != null) {
            return remoteContactsDao;
        }
        synchronized (this) {
            if (remoteContactsDao == null) {
                remoteContactsDao = new RemoteContactsDaoImpl(this);
            }
            return remoteContactsDao;
        }
    }

    /**
     * The accessor itself runs no SQL. It only builds or returns the AdminsDaoImpl, and unlike
     * clearAllTables() it makes no assertNotMainThread() check, so it can be called from any
     * thread.
     */
    @Override
    public final AdminsDao adminsDao() {
        if (adminsDao != null) {
            return adminsDao;
        }
        synchronized (this) {
            if (adminsDao == null) {
                adminsDao = new AdminsDaoImpl(this);
            }
            return adminsDao;
        }
    }

    /**
     * Returns the ChatMiniappDaoImpl for this database. Because the field is public, a direct read
     * of it before the first call gets null; only this accessor guarantees an object.
     */
    @Override
    public final ChatMiniappDao chatMiniappDao() {
        if (chatMiniappDao != null) {
            return chatMiniappDao;
        }
        synchronized (this) {
            if (chatMiniappDao == null) {
                chatMiniappDao = new ChatMiniappDaoImpl(this);
            }
            return chatMiniappDao;
        }
    }

    /**
     * After the first call, each later call costs one volatile read and no locking. Callers can
     * ask for the PinnedChatsDao as often as they like instead of holding their own reference.
     */
    @Override
    public final PinnedChatsDao pinnedChatsDao() {
        if (pinnedChatsDao != null) {
            return pinnedChatsDao;
        }
        synchronized (this) {
            if (pinnedChatsDao == null) {
                pinnedChatsDao = new PinnedChatsDaoImpl(this);
            }
            return pinnedChatsDao;
        }
    }

    /**
     * Creation happens under the monitor of this object. A slow UnreadsDaoImpl constructor
     * therefore holds up other threads' first calls to any DAO accessor of this database, not only
     * to this one.
     */
    @Override
    public final UnreadsDao unreadsDao() {
        if (unreadsDao != null) {
            return unreadsDao;
        }
        synchronized (this) {
            if (unreadsDao == null) {
                unreadsDao = new UnreadsDaoImpl(this);
            }
            return unreadsDao;
        }
    }

    /**
     * MessagesViewDao is registered in getRequiredTypeConverters() with an empty list, so building
     * this DAO does not depend on any converter supplied through the database builder.
     */
    @Override
    public final MessagesViewDao messagesViewDao() {
        if (messagesViewDao != null) {
            return messagesViewDao;
        }
        synchronized (this) {
            if (messagesViewDao == null) {
                messagesViewDao = new MessagesViewDaoImpl(this);
            }
            return messagesViewDao;
        }
    }

    /**
     * Each database object builds at most one OrganizationsDaoImpl through this method. That count
     * does not grow with the number of callers or threads.
     */
    @Override
    public final OrganizationsDao organizationsDao() {
        if (organizationsDao != null) {
            return organizationsDao;
        }
        synchronized (this) {
            if (organizationsDao == null) {
                organizationsDao = new OrganizationsDaoImpl(this);
            }
            return organizationsDao;
        }
    }

    /**
     * The new object is assigned to the volatile field before the lock is released. Any thread
     * that later passes the outer check therefore sees the finished PersonalMentionsDaoImpl with
     * all of its constructor's writes.
     */
    @Override
    public final PersonalMentionsDao personalMentionsDao() {
        if (personalMentionsDao != null) {
            return personalMentionsDao;
        }
        synchronized (this) {
            if (personalMentionsDao == null) {
                personalMentionsDao = new PersonalMentionsDaoImpl(this);
            }
            return personalMentionsDao;
        }
    }

    /**
     * PendingMessageDao is the DAO with converters. getRequiredTypeConverters() lists six
     * converter classes for it, so Room's setup looks for those six among the converters handed to
     * the builder.
     */
    @Override
    public final PendingMessageDao pendingMessageDao() {
        if (pendingMessageDao != null) {
            return pendingMessageDao;
        }
        synchronized (this) {
            if (pendingMessageDao == null) {
                pendingMessageDao = new PendingMessageDaoImpl(this);
            }
            return pendingMessageDao;
        }
    }

    /**
     * If the HiddenNamespacesDaoImpl constructor throws, the exception leaves both the if and the
     * synchronized block, and the field keeps null. A later call then constructs again rather than
     * returning a broken object.
     */
    @Override
    public final HiddenNamespacesDao hiddenNamespacesDao() {
        if (hiddenNamespacesDao != null) {
            return hiddenNamespacesDao;
        }
        synchronized (this) {
            if (hiddenNamespacesDao == null) {
                hiddenNamespacesDao = new HiddenNamespacesDaoImpl(this);
            }
            return hiddenNamespacesDao;
        }
    }

    /**
     * Returns the EditHistoryCacheTimestampsDaoImpl bound to this database. The method follows the
     * same read, lock, re-check and store steps as privacyDao(), so two threads calling it at once
     * end up with the same object.
     */
    @Override
    public final EditHistoryCacheTimestampsDao editHistoryCacheTimestampsDao() {
        if (editHistoryCacheTimestampsDao != null) {
            return editHistoryCacheTimestampsDao;
        }
        synchronized (this) {
            if (editHistoryCacheTimestampsDao == null) {
                editHistoryCacheTimestampsDao = new EditHistoryCacheTimestampsDaoImpl(this);
            }
            return editHistoryCacheTimestampsDao;
        }
    }

    /**
     * The constructor call runs while this object's lock is held. Whatever UserContactsDaoImpl
     * does when built therefore happens before any waiting thread can take the lock and read the
     * field.
     */
    @Override
    public final UserContactsDao userContactsDao() {
        if (userContactsDao != null) {
            return userContactsDao;
        }
        synchronized (this) {
            if (userContactsDao == null) {
                userContactsDao = new UserContactsDaoImpl(this);
            }
            return userContactsDao;
        }
    }

    /**
     * Once set, the field is never cleared by the code here. The RevisionsDaoImpl built on the
     * first call is returned for the whole life of this AppDatabaseRoom_Impl, across clears and
     * reopenings of the same object.
     */
    @Override
    public final RevisionsDao revisionsDao() {
        if (revisionsDao != null) {
            return revisionsDao;
        }
        synchronized (this) {
            if (revisionsDao == null) {
                revisionsDao = new RevisionsDaoImpl(this);
            }
            return revisionsDao;
        }
    }

    /**
     * Returns the PersistentQueueDao interface while the field holds PersistentQueueDaoImpl. The
     * persistentQueueDao field comment above explains why the field is volatile.
     */
    @Override
    public final PersistentQueueDao persistentQueueDao() {
        if (persistentQueueDao != null) {
            return persistentQueueDao;
        }
        synchronized (this) {
            if (persistentQueueDao == null) {
                persistentQueueDao = new PersistentQueueDaoImpl(this);
            }
            return persistentQueueDao;
        }
    }

    /**
     * Like the other accessors, this returns inside the synchronized block by reading the field
     * again. That read cannot be null here, because the field was either found set or set just
     * above.
     */
    @Override
    public final ChatViewDao chatViewDao() {
        if (chatViewDao != null) {
            return chatViewDao;
        }
        synchronized (this) {
            if (chatViewDao == null) {
                chatViewDao = new ChatViewDaoImpl(this);
            }
            return chatViewDao;
        }
    }

    /**
     * ChatNotificationsDaoImpl is built with this database as its only constructor argument. No
     * other state of this class, such as mDatabase or the callbacks, is passed to it here.
     */
    @Override
    public final ChatNotificationsDao chatNotificationsDao() {
        if (chatNotificationsDao != null) {
            return chatNotificationsDao;
        }
        synchronized (this) {
            if (chatNotificationsDao == null) {
                chatNotificationsDao = new ChatNotificationsDaoImpl(this);
            }
            return chatNotificationsDao;
        }
    }

    /**
     * A thread that finds messageTranslationsDao already set never enters the synchronized block,
     * so it cannot be held up by another thread that is creating some other DAO at that moment.
     */
    @Override
    public final MessageTranslationsDao messageTranslationsDao() {
        if (messageTranslationsDao != null) {
            return messageTranslationsDao;
        }
        synchronized (this) {
            if (messageTranslationsDao == null) {
                messageTranslationsDao = new MessageTranslationsDaoImpl(this);
            }
            return messageTranslationsDao;
        }
    }

    /**
     * The PersonalUserInfoDao interface appears with an empty converter list in
     * getRequiredTypeConverters(). This accessor builds its implementation lazily, in the same way
     * as the DAOs that do need converters.
     */
    @Override
    public final PersonalUserInfoDao personalUserInfoDao() {
        if (personalUserInfoDao != null) {
            return personalUserInfoDao;
        }
        synchronized (this) {
            if (personalUserInfoDao == null) {
                personalUserInfoDao = new PersonalUserInfoDaoImpl(this);
            }
            return personalUserInfoDao;
        }
    }

    /**
     * Two threads calling this at the same moment on a fresh database both get the same
     * ChatMutingDaoImpl. The loser of the lock race finds the field set and returns it.
     */
    @Override
    public final ChatMutingDao chatMutingDao() {
        if (chatMutingDao != null) {
            return chatMutingDao;
        }
        synchronized (this) {
            if (chatMutingDao == null) {
                chatMutingDao = new ChatMutingDaoImpl(this);
            }
            return chatMutingDao;
        }
    }

    /**
     * The ChatMetadataDaoImpl is created on demand, not during createOpenHelper() or onOpen(). A
     * DAO that is never asked for is never constructed.
     */
    @Override
    public final ChatMetadataDao chatMetadataDao() {
        if (chatMetadataDao != null) {
            return chatMetadataDao;
        }
        synchronized (this) {
            if (chatMetadataDao == null) {
                chatMetadataDao = new ChatMetadataDaoImpl(this);
            }
            return chatMetadataDao;
        }
    }

    /**
     * Returns UsersDao. The outer null check keeps the common case lock-free, and the inner null
     * check keeps creation unique. Both are needed: without the inner one, two racing threads
     * could each store their own UsersDaoImpl.
     */
    @Override
    public final UsersDao usersDao() {
        if (usersDao != null) {
            return usersDao;
        }
        synchronized (this) {
            if (usersDao == null) {
                usersDao = new UsersDaoImpl(this);
            }
            return usersDao;
        }
    }

    /**
     * The synchronized block is reentrant for the owning thread. A PendingPollVotesDaoImpl
     * constructor that called back into an accessor of this database on the same thread would not
     * deadlock.
     */
    @Override
    public final PendingPollVotesDao pendingPollVotesDao() {
        if (pendingPollVotesDao != null) {
            return pendingPollVotesDao;
        }
        synchronized (this) {
            if (pendingPollVotesDao == null) {
                pendingPollVotesDao = new PendingPollVotesDaoImpl(this);
            }
            return pendingPollVotesDao;
        }
    }

    /**
     * One MessagesDaoImpl per database object. The constructor receives this, and the object is
     * cached in the volatile messagesDao field for every later call.
     */
    @Override
    public final MessagesDao messagesDao() {
        if (messagesDao != null) {
            return messagesDao;
        }
        synchronized (this) {
            if (messagesDao == null) {
                messagesDao = new MessagesDaoImpl(this);
            }
            return messagesDao;
        }
    }

    /**
     * Because the field is volatile, a thread that reads a non-null value on the fast path also
     * sees every field the ParticipantsCountDaoImpl constructor assigned.
     */
    @Override
    public final ParticipantsCountDao participantsCountDao() {
        if (participantsCountDao != null) {
            return participantsCountDao;
        }
        synchronized (this) {
            if (participantsCountDao == null) {
                participantsCountDao = new ParticipantsCountDaoImpl(this);
            }
            return participantsCountDao;
        }
    }

    /**
     * Returns the BucketDao interface, registered in getRequiredTypeConverters() with no
     * converters. The BucketDaoImpl is built the first time this is called and reused afterwards.
     */
    @Override
    public final BucketDao bucketDao() {
        if (bucketDao != null) {
            return bucketDao;
        }
        synchronized (this) {
            if (bucketDao == null) {
                bucketDao = new BucketDaoImpl(this);
            }
            return bucketDao;
        }
    }

    /**
     * While one thread is inside this block building a UserMetadataDaoImpl, other first-time
     * callers of any accessor here wait on the same monitor. Callers that already have their DAO
     * are unaffected.
     */
    @Override
    public final UserMetadataDao userMetadataDao() {
        if (userMetadataDao != null) {
            return userMetadataDao;
        }
        synchronized (this) {
            if (userMetadataDao == null) {
                userMetadataDao = new UserMetadataDaoImpl(this);
            }
            return userMetadataDao;
        }
    }

    /**
     * ThreadsDaoImpl is built at most once. A second call, even from another thread, returns the
     * same reference, so state kept inside the DAO object is shared by every caller of this
     * database.
     */
    @Override
    public final ThreadsDao threadsDao() {
        if (threadsDao != null) {
            return threadsDao;
        }
        synchronized (this) {
            if (threadsDao == null) {
                threadsDao = new ThreadsDaoImpl(this);
            }
            return threadsDao;
        }
    }

    /**
     * Returns UnseenDao through the same lazy, double-checked creation. If the field is still null
     * because construction failed earlier, this call constructs anew.
     */
    @Override
    public final UnseenDao unseenDao() {
        if (unseenDao != null) {
            return unseenDao;
        }
        synchronized (this) {
            if (unseenDao == null) {
                unseenDao = new UnseenDaoImpl(this);
            }
            return unseenDao;
        }
    }

    /**
     * Either all the deletes commit together or none of them does: if one throws,
     * setTransactionSuccessful() is never reached and endTransaction() rolls the transaction back.
     * The DAO objects cached in this instance keep working afterwards against the emptied tables.
     */
    @Override
    public final void clearAllTables() {
        // assertNotMainThread() is outside the try, so if it throws, nothing below runs: no deletes, no endTransaction(), no
        // checkpoint and no VACUUM.
        super.assertNotMainThread();
        // The writable connection is fetched before the try, so a failure to open it propagates
        // without beginTransaction() and without the finally block. The same database object
        // serves the deletes, the checkpoint and VACUUM.
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // beginTransaction() is the first call inside the try. From here on, endTransaction() in the finally block is
            // guaranteed to follow, whatever happens in the deletes.
            super.beginTransaction();
            // These 56 DELETE statements name exactly the tables created in createAllTables(), dropped in dropAllTables(),
            // checked in onValidateSchema() and listed in createInvalidationTracker(). A table added to the schema must be added to all
            // five places, or its rows survive this clear. Only rows go; tables, indexes and
            // room_master_table stay, so the check in onValidateSchema() still passes after a clear.
            database.execSQL("DELETE FROM `members`");
            // A DELETE without a WHERE clause empties the whole table. Since no table in the
            // schema declares a FOREIGN KEY, the order of these statements has no effect on
            // whether any of them succeeds.
            database.execSQL("DELETE FROM `chats_view`");
            // admins.sort_order is AUTOINCREMENT, and DELETE leaves SQLite's sqlite_sequence
            // counter alone. If sort_order had reached 40 before the clear, the next insert gets
            // 41, not 1. members behaves the same way.
            database.execSQL("DELETE FROM `admins`");
            database.execSQL("DELETE FROM `revisions`");
            database.execSQL("DELETE FROM `users_to_talk`");
            // messages.row_id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite picks
            // max(rowid)+1 for new rows. Once the table is empty that is 1, and numbering starts
            // over after a clear.
            database.execSQL("DELETE FROM `messages`");
            database.execSQL("DELETE FROM `messages_view`");
            database.execSQL("DELETE FROM `chats`");
            database.execSQL("DELETE FROM `users`");
            database.execSQL("DELETE FROM `objects_to_share`");
            database.execSQL("DELETE FROM `pinned_chats`");
            database.execSQL("DELETE FROM `participants_count`");
            database.execSQL("DELETE FROM `pinned_messages`");
            database.execSQL("DELETE FROM `saved_messages_view`");
            database.execSQL("DELETE FROM `unseen_view`");
            database.execSQL("DELETE FROM `privacy`");
            database.execSQL("DELETE FROM `local_hidden_private_chats_bucket`");
            database.execSQL("DELETE FROM `user_sticker_packs`");
            database.execSQL("DELETE FROM `restrictions`");
            database.execSQL("DELETE FROM `personal_user_info`");
            database.execSQL("DELETE FROM `chat_metadata`");
            database.execSQL("DELETE FROM `user_metadata`");
            database.execSQL("DELETE FROM `bucket_version`");
            database.execSQL("DELETE FROM `remote_contacts`");
            database.execSQL("DELETE FROM `chat_preferences`");
            database.execSQL("DELETE FROM `message_moderation_user_choice`");
            // persistent_queue.order_value is AUTOINCREMENT, so values handed out after a clear
            // continue above the highest value used before it. Entries inserted later still sort
            // after every value that existed before the clear.
            database.execSQL("DELETE FROM `persistent_queue`");
            database.execSQL("DELETE FROM `sticker_user_packs`");
            database.execSQL("DELETE FROM `sticker_list`");
            database.execSQL("DELETE FROM `sticker_pack_list`");
            database.execSQL("DELETE FROM `sticker_panel_sticker_view`");
            database.execSQL("DELETE FROM `sticker_panel_pack_view`");
            database.execSQL("DELETE FROM `user_roles`");
            database.execSQL("DELETE FROM `chat_notifications`");
            database.execSQL("DELETE FROM `local_contacts`");
            // message_order is AUTOINCREMENT as well, so pending messages inserted after a clear
            // never reuse an order value from before it.
            database.execSQL("DELETE FROM `pending_message_to_chat_request`");
            database.execSQL("DELETE FROM `pending_chat_requests`");
            database.execSQL("DELETE FROM `last_message_view`");
            database.execSQL("DELETE FROM `cache_timeline_versions`");
            database.execSQL("DELETE FROM `chat_muting`");
            database.execSQL("DELETE FROM `cache_chat_edit_history_timestamps`");
            database.execSQL("DELETE FROM `hidden_namespaces`");
            database.execSQL("DELETE FROM `no_phone_namespaces`");
            // stable_chat_internal_id loses every id-to-internal_id mapping here. Nothing in this
            // method writes mappings back.
            database.execSQL("DELETE FROM `stable_chat_internal_id`");
            // internal_id, including its next_internal_id row, is emptied and nothing here
            // reinserts a row. The table stays empty until something else writes to it.
            database.execSQL("DELETE FROM `internal_id`");
            database.execSQL("DELETE FROM `pending_poll_votes`");
            // personal_mentions.row_id is AUTOINCREMENT, so its counter in sqlite_sequence also
            // survives the clear.
            database.execSQL("DELETE FROM `personal_mentions`");
            database.execSQL("DELETE FROM `organizations`");
            database.execSQL("DELETE FROM `user_employee`");
            database.execSQL("DELETE FROM `chat_organization_cross_ref`");
            database.execSQL("DELETE FROM `user_contact_table`");
            database.execSQL("DELETE FROM `threads_view`");
            database.execSQL("DELETE FROM `threads_messages_view`");
            database.execSQL("DELETE FROM `message_translations`");
            database.execSQL("DELETE FROM `chat_translations`");
            database.execSQL("DELETE FROM `chat_miniapp`");
            // setTransactionSuccessful() is the last step inside the try, so it is reached only when every one of the 56
            // deletes completed without throwing.
            super.setTransactionSuccessful();
        } finally {
            // endTransaction() is the first step of the finally block, ahead of the checkpoint and VACUUM. It
            // runs whenever beginTransaction() has been reached, whether all 56 deletes finished or one of them
            // threw. An exception from the deletes propagates only after the checkpoint and VACUUM
            // have run.
            super.endTransaction();
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is issued only when inTransaction() returns false. SQLite refuses VACUUM while a
            // transaction is open. When it is skipped, the pages freed by the deletes stay inside
            // the database file, so the file keeps its size until a later VACUUM.
            if (!database.inTransaction()) {
                // VACUUM rebuilds the database file without the pages the deletes freed, so the
                // file shrinks after a large clear.
                database.execSQL("VACUUM");
            }
        }
    }

    /**
     * Returns the SearchDao with the same lazy caching as the other accessors, only under a
     * get-prefixed name. The SearchDaoImpl is built with this database on the first call.
     */
    @Override
    public final SearchDao getSearchDao() {
        if (searchDao != null) {
            return searchDao;
        }
        synchronized (this) {
            if (searchDao == null) {
                searchDao = new SearchDaoImpl(this);
            }
            return searchDao;
        }
    }

    /**
     * Returns the MembersDaoImpl bound to this database. Two racing first calls resolve to one
     * instance, because the second caller finds the field set once it gets the lock.
     */
    @Override
    public final MembersDao membersDao() {
        if (membersDao != null) {
            return membersDao;
        }
        synchronized (this) {
            if (membersDao == null) {
                membersDao = new MembersDaoImpl(this);
            }
            return membersDao;
        }
    }

    /**
     * Only the tables named here can be watched through this tracker. A table created in
     * createAllTables() but left out of this list would still exist, but observers could not
     * subscribe to it.
     */
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No FTS virtual table is declared in createAllTables(), so there are no shadow tables to
        // map and the map stays empty with capacity 0.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        // Empty because every name ending in _view is created in createAllTables() with CREATE TABLE, not CREATE
        // VIEW, so none of them stands on other tables.
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // This list must hold the same 56 names, spelled the same, as the CREATE, DROP and DELETE
        // statements in this file. Its order matches clearAllTables().
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "members", "chats_view", "admins", "revisions",
                "users_to_talk", "messages",
                "messages_view", "chats", "users", "objects_to_share", "pinned_chats", "participants_count",
                "pinned_messages", "saved_messages_view", "unseen_view", "privacy", "local_hidden_private_chats_bucket",
                "user_sticker_packs", "restrictions", "personal_user_info", "chat_metadata", "user_metadata",
                "bucket_version", "remote_contacts", "chat_preferences", "message_moderation_user_choice",
                "persistent_queue", "sticker_user_packs", "sticker_list", "sticker_pack_list",
                "sticker_panel_sticker_view", "sticker_panel_pack_view", "user_roles", "chat_notifications",
                "local_contacts", "pending_message_to_chat_request", "pending_chat_requests", "last_message_view",
                "cache_timeline_versions", "chat_muting", "cache_chat_edit_history_timestamps", "hidden_namespaces",
                "no_phone_namespaces", "stable_chat_internal_id", "internal_id", "pending_poll_votes",
                "personal_mentions", "organizations", "user_employee", "chat_organization_cross_ref",
                "user_contact_table", "threads_view", "threads_messages_view", "message_translations",
                "chat_translations", "chat_miniapp");
    }

    /**
     * Builds a Router, not a class named like the interface, and returns it as a UserEmployeeDao.
     * Caching and locking are the same as in every other accessor.
     */
    @Override
    public final UserEmployeeDao userEmployeeDao() {
        if (userEmployeeDao != null) {
            return userEmployeeDao;
        }
        synchronized (this) {
            if (userEmployeeDao == null) {
                userEmployeeDao = new Router(this);
            }
            return userEmployeeDao;
        }
    }

    /**
     * Room calls this with the configuration from its builder to obtain the low-level helper.
     * Nothing here opens the file; the returned helper opens it when a database is first requested
     * from it.
     */
    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The anonymous helper holds the schema: createAllTables() creates it, dropAllTables() drops it, onValidateSchema() compares what
        // is on disk with what this file expects, and onCreate(), onOpen(), onPostMigrate() and onPreMigrate() are the remaining
        // hooks. The first hash literal passed after this object is the same text that createAllTables() writes
        // into room_master_table. Any schema change has to change both copies together.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(50) {
            // RoomOpenHelper calls this when it creates a new file, and after dropAllTables() on a
            // destructive rebuild. The statements run one by one in the order written, and no
            // transaction is opened here.
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // The cast assumes the helper always passes a FrameworkSQLiteDatabase. Any other
                // implementation of SupportSQLiteDatabase throws ClassCastException here, before a single table
                // exists.
                FrameworkSQLiteDatabase database = (FrameworkSQLiteDatabase) db;
                // Every statement in createAllTables() uses IF NOT EXISTS, so running it over a file that
                // already holds some of these tables skips them instead of failing. An existing
                // table with other columns is left as it is, and only onValidateSchema() notices the difference.
                // Statements are grouped four to an execAll call. The grouping carries no meaning,
                // but the order does: each CREATE INDEX comes after the CREATE TABLE of its table.
                // members.sort_order is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never hands
                // the same value out twice, even after rows are deleted.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `members` (`sort_order` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `internal_chat_id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `flags` INTEGER NOT NULL)",
                        "CREATE INDEX IF NOT EXISTS `members_chat_id` ON `members` (`internal_chat_id`)",
                        "CREATE TABLE IF NOT EXISTS `chats_view` (`chat_internal_id` INTEGER NOT NULL, `chat_id` TEXT NOT NULL, `url` TEXT, `unseen` INTEGER NOT NULL, `addressee_id` TEXT, `average_response_time` INTEGER, `first_unseen_row` INTEGER, `flags` INTEGER NOT NULL, `rights` INTEGER NOT NULL, `mute` INTEGER NOT NULL, `mute_mentions` INTEGER NOT NULL, `is_member` INTEGER NOT NULL, `members_count` INTEGER NOT NULL, `is_blocked` INTEGER NOT NULL, `is_subscriber` INTEGER NOT NULL, `participants_count` INTEGER NOT NULL, `can_call` INTEGER NOT NULL, `is_admin` INTEGER NOT NULL, `is_phone_required_for_write` INTEGER NOT NULL, `current_profile_id` TEXT, `is_transient` INTEGER NOT NULL, `sort_time` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `is_pinned` INTEGER NOT NULL, `is_hidden` INTEGER NOT NULL, `min_message_timestamp` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_chats_view_chat_id` ON `chats_view` (`chat_id`)");
                // SQLite treats NULLs as distinct in a UNIQUE index. Any number of chats_view rows
                // may have a null addressee_id, while two rows with the same non-null addressee_id
                // conflict. index_chats_view_sort_time is declared DESC here, and the expected
                // index in onValidateSchema() says "DESC" too; the two must be changed together.
                StringConcat.execAll(database,
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_chats_view_addressee_id` ON `chats_view` (`addressee_id`)",
                        "CREATE INDEX IF NOT EXISTS `index_chats_view_is_hidden` ON `chats_view` (`is_hidden`)",
                        "CREATE INDEX IF NOT EXISTS `index_chats_view_sort_time` ON `chats_view` (`sort_time` DESC)",
                        "CREATE TABLE IF NOT EXISTS `admins` (`sort_order` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `internal_chat_id` INTEGER NOT NULL, `user_id` TEXT NOT NULL)");
                // revisions.row_id is INTEGER with PRIMARY KEY(row_id), which makes it SQLite's
                // rowid alias: an insert that leaves it NULL gets a fresh integer. users_to_talk
                // is keyed by (user_id, org_id), so one user appears once per org_id. shown_name
                // uses the UNICODE collation that Android's SQLite provides, and so does the index
                // on it.
                StringConcat.execAll(database, "CREATE INDEX IF NOT EXISTS `admins_chat_id` ON `admins` (`internal_chat_id`)",
                        "CREATE TABLE IF NOT EXISTS `revisions` (`row_id` INTEGER, `cache_owner` TEXT, `bootstrap_last_version` INTEGER NOT NULL, `last_message_timestamp` INTEGER NOT NULL, `last_thread_message_timestamp` INTEGER NOT NULL, `max_role_version` INTEGER NOT NULL, PRIMARY KEY(`row_id`))",
                        "CREATE TABLE IF NOT EXISTS `users_to_talk` (`user_id` TEXT NOT NULL, `org_id` INTEGER NOT NULL, `shown_name` TEXT NOT NULL COLLATE UNICODE, `has_private_chat` INTEGER NOT NULL, `has_contact` INTEGER NOT NULL, `user_search_key` TEXT NOT NULL, PRIMARY KEY(`user_id`, `org_id`))",
                        "CREATE INDEX IF NOT EXISTS `users_to_talk_shown_name_order` ON `users_to_talk` (`shown_name`)");
                // messages carries two unique indexes. The three-column one includes the nullable
                // message_id. The two-column one, with message_history_id descending, forbids two
                // rows of one chat with the same history id whatever their message_id. Example:
                // two rows for chat 7 with history id 100 conflict even when both have a NULL
                // message_id.
                StringConcat.execAll(database,
                        "CREATE INDEX IF NOT EXISTS `index_users_to_talk_org_id` ON `users_to_talk` (`org_id`)",
                        "CREATE TABLE IF NOT EXISTS `messages` (`row_id` INTEGER, `chat_internal_id` INTEGER NOT NULL, `message_history_id` INTEGER NOT NULL, `message_sequence_number` INTEGER NOT NULL, `message_prev_history_id` INTEGER NOT NULL, `msg_internal_id` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `message_id` TEXT, `time` REAL NOT NULL, `author` TEXT NOT NULL, `data` TEXT, `custom_payload` TEXT, `reply_data` TEXT, `edit_time` INTEGER NOT NULL, `views_count` INTEGER NOT NULL, `forwards_count` INTEGER NOT NULL, `notification_meta` TEXT, PRIMARY KEY(`row_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `chat_internal_id_message_id_message_history_id_unique` ON `messages` (`chat_internal_id`, `message_id`, `message_history_id`)",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_chat_internal_id_message_history_id` ON `messages` (`chat_internal_id` ASC, `message_history_id` DESC)");
                // messages_view repeats the unique (chat_internal_id, message_history_id DESC)
                // index of messages. In chats, chat_unique_id makes each chat_id appear once, in
                // addition to the chat_internal_id key.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `messages_view` (`row_id` INTEGER, `chat_internal_id` INTEGER NOT NULL, `chat_id` TEXT NOT NULL, `message_history_id` INTEGER NOT NULL, `message_sequence_number` INTEGER NOT NULL, `message_previous_history_id` INTEGER NOT NULL, `msg_internal_id` INTEGER NOT NULL, `message_version` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `message_id` TEXT, `time` REAL NOT NULL, `author` TEXT NOT NULL, `data` TEXT, `data_type` INTEGER, `custom_payload` TEXT, `reply_data` TEXT, `forwarded_author_id` TEXT, `host_message_history_id` INTEGER, `views_count` INTEGER NOT NULL, `original_message_chat_id` TEXT, `original_message_history_id` INTEGER, `fake_guid` TEXT, `forwards_count` INTEGER NOT NULL, `notification_meta` TEXT, `thread_total_count` INTEGER, `original_lang` TEXT, `translated_lang` TEXT, `translated_text` TEXT, PRIMARY KEY(`row_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_view_chat_internal_id_message_history_id` ON `messages_view` (`chat_internal_id` ASC, `message_history_id` DESC)",
                        "CREATE TABLE IF NOT EXISTS `chats` (`chat_internal_id` INTEGER NOT NULL, `chat_id` TEXT NOT NULL, `create_time` REAL NOT NULL, `addressee_id` TEXT, `name` TEXT, `avatar_id` TEXT, `seen_marker` INTEGER, `owner_last_seen_sequence_number` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `other_seen_marker` INTEGER, `version` INTEGER NOT NULL, `invite_hash` TEXT, `description` TEXT, `alias` TEXT, `current_profile_id` TEXT, `is_transient` INTEGER NOT NULL, `min_message_timestamp` INTEGER, `parent_internal_id` INTEGER, `parent_message_timestamp` INTEGER, `last_timestamp` INTEGER, `last_seq_no` INTEGER, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `chat_unique_id` ON `chats` (`chat_id`)");
                // chats.addressee_id is unique but nullable, so any number of chats may have no
                // addressee, while two chats naming the same addressee conflict. users is keyed by
                // user_id alone and has no other index. The expected description in onValidateSchema() therefore
                // has an empty index set.
                StringConcat.execAll(database,
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_chats_addressee_id` ON `chats` (`addressee_id`)",
                        "CREATE INDEX IF NOT EXISTS `index_chats_invite_hash` ON `chats` (`invite_hash`)",
                        "CREATE INDEX IF NOT EXISTS `index_chats_parent_internal_id` ON `chats` (`parent_internal_id`)",
                        "CREATE TABLE IF NOT EXISTS `users` (`user_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `avatar_url` TEXT, `website` TEXT, `average_response_time` INTEGER, `shown_name` TEXT NOT NULL, `nickname` TEXT, `department` TEXT, `position` TEXT, `user_reduced_version` INTEGER, `version` INTEGER, `phone_id` TEXT, `contact_id` INTEGER, `lookup_id` TEXT, `user_search_key` TEXT NOT NULL, `email` TEXT, `phone` TEXT, `work_phone` TEXT, `robot` INTEGER NOT NULL, `cannot_be_blocked` INTEGER NOT NULL, `is_support_bot` INTEGER NOT NULL, `is_contact` INTEGER NOT NULL, `disable_privates` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                // In objects_to_share, chat_id and user_id are both nullable, and each is unique
                // together with org_id. A user row with a NULL chat_id and a chat row with a NULL
                // user_id can coexist, while two rows with user 'u' and org_id 0 conflict. DEFAULT
                // 0 and DEFAULT -1 apply when an insert leaves org_id or sort_time out.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `objects_to_share` (`row_id` INTEGER, `chat_id` TEXT, `user_id` TEXT, `org_id` INTEGER NOT NULL DEFAULT 0, `display_name` TEXT, `sort_time` INTEGER NOT NULL DEFAULT -1, PRIMARY KEY(`row_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_objects_to_share_chat_id_org_id` ON `objects_to_share` (`chat_id`, `org_id`)",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_objects_to_share_user_id_org_id` ON `objects_to_share` (`user_id`, `org_id`)",
                        "CREATE INDEX IF NOT EXISTS `index_objects_to_share_chat_id` ON `objects_to_share` (`chat_id`)");
                // objects_to_share_sort_time_name orders sort_time descending and display_name
                // ascending, and onValidateSchema() expects exactly "DESC", "ASC". pinned_chats is keyed by
                // chat_id, so a chat is pinned at most once.
                StringConcat.execAll(database,
                        "CREATE INDEX IF NOT EXISTS `index_objects_to_share_user_id` ON `objects_to_share` (`user_id`)",
                        "CREATE INDEX IF NOT EXISTS `index_objects_to_share_org_id` ON `objects_to_share` (`org_id`)",
                        "CREATE INDEX IF NOT EXISTS `objects_to_share_sort_time_name` ON `objects_to_share` (`sort_time` DESC, `display_name` ASC)",
                        "CREATE TABLE IF NOT EXISTS `pinned_chats` (`chat_id` TEXT NOT NULL, `chats_order` INTEGER NOT NULL, PRIMARY KEY(`chat_id`))");
                // pinned_chat_order is a plain index, so two pinned chats may share an order
                // value. participants_count and pinned_messages are both keyed by
                // chat_internal_id, giving at most one row per chat in each.
                StringConcat.execAll(database,
                        "CREATE INDEX IF NOT EXISTS `pinned_chat_order` ON `pinned_chats` (`chats_order`)",
                        "CREATE TABLE IF NOT EXISTS `participants_count` (`chat_internal_id` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE TABLE IF NOT EXISTS `pinned_messages` (`chat_internal_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `last_action_timestamp` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE INDEX IF NOT EXISTS `index_pinned_messages_last_action_timestamp` ON `pinned_messages` (`last_action_timestamp`)");
                // saved_messages_view enforces a unique unique_marker besides its chat key.
                // unseen_view has only the nullable row_id key and no index. privacy holds one
                // integer value per field_name.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `saved_messages_view` (`chat_internal_id` INTEGER NOT NULL, `chat_id` TEXT NOT NULL, `unique_marker` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_saved_messages_view_unique_marker` ON `saved_messages_view` (`unique_marker`)",
                        "CREATE TABLE IF NOT EXISTS `unseen_view` (`row_id` INTEGER, `unseen` INTEGER NOT NULL, `unseen_show` INTEGER NOT NULL, `threads_unseen_show` INTEGER NOT NULL, `threads_mention_show` INTEGER NOT NULL, PRIMARY KEY(`row_id`))",
                        "CREATE TABLE IF NOT EXISTS `privacy` (`field_name` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`field_name`))");
                // user_sticker_packs is keyed by its order column and has a unique pack id, so a
                // position holds one pack and a pack holds one position.
                // local_hidden_private_chats_bucket and restrictions each keep one row per
                // user_id.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `local_hidden_private_chats_bucket` (`user_id` TEXT NOT NULL, `hide_timestamp` INTEGER NOT NULL, PRIMARY KEY(`user_id`))",
                        "CREATE TABLE IF NOT EXISTS `user_sticker_packs` (`user_sticker_pack_order` INTEGER NOT NULL, `user_sticker_pack_id` TEXT NOT NULL, PRIMARY KEY(`user_sticker_pack_order`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_user_sticker_packs_user_sticker_pack_id` ON `user_sticker_packs` (`user_sticker_pack_id`)",
                        "CREATE TABLE IF NOT EXISTS `restrictions` (`user_id` TEXT NOT NULL, `blacklisted` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                // personal_user_info declares row_id NOT NULL, unlike the other row_id keys in
                // this file, and onValidateSchema() expects that with true and position 1. The chatbar,
                // calls_settings and complain_action columns of chat_metadata and user_metadata
                // are nullable BLOBs.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `personal_user_info` (`row_id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `version` INTEGER NOT NULL, `avatar_url` TEXT, `display_name` TEXT NOT NULL, `nickname` TEXT, `phone` TEXT, `registration_status` TEXT NOT NULL, `is_empty` INTEGER NOT NULL, `is_corporate` INTEGER NOT NULL, `is_onboarded` INTEGER NOT NULL, PRIMARY KEY(`row_id`))",
                        "CREATE TABLE IF NOT EXISTS `chat_metadata` (`chat_internal_id` INTEGER NOT NULL, `chatbar` BLOB, `calls_settings` BLOB, `complain_action` BLOB, `miniapp_url` TEXT, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE TABLE IF NOT EXISTS `user_metadata` (`user_guid` TEXT NOT NULL, `chatbar` BLOB, `calls_settings` BLOB, `complain_action` BLOB, PRIMARY KEY(`user_guid`))",
                        "CREATE TABLE IF NOT EXISTS `bucket_version` (`bucket_name` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`bucket_name`))");
                // Both unique indexes of remote_contacts cover NOT NULL columns, so every row
                // takes part and a given user id or phone id can appear only once.
                // chat_preferences keeps one row per chat_id.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `remote_contacts` (`row_id` INTEGER, `remotes_user_id` TEXT NOT NULL, `remotes_phone_id` TEXT NOT NULL, `remotes_deleted` INTEGER NOT NULL, `remotes_contact_name` TEXT, PRIMARY KEY(`row_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `remotes_user_id_index` ON `remote_contacts` (`remotes_user_id`)",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `remotes_phone_id_index` ON `remote_contacts` (`remotes_phone_id`)",
                        "CREATE TABLE IF NOT EXISTS `chat_preferences` (`chat_id` TEXT NOT NULL, `not_spam` INTEGER NOT NULL, `approved_by_me` INTEGER NOT NULL, PRIMARY KEY(`chat_id`))");
                // persistent_queue is ordered by the AUTOINCREMENT order_value and unique on
                // (prefix, key). Inserting ("a", "k") twice conflicts, while ("a", "k") and ("b",
                // "k") coexist. message_moderation_user_choice keeps one choice per (chat_id,
                // message_timestamp).
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `message_moderation_user_choice` (`chat_id` TEXT NOT NULL, `message_timestamp` INTEGER NOT NULL, `choice` INTEGER NOT NULL, PRIMARY KEY(`chat_id`, `message_timestamp`))",
                        "CREATE TABLE IF NOT EXISTS `persistent_queue` (`order_value` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `prefix` TEXT NOT NULL, `key` TEXT NOT NULL, `value` BLOB NOT NULL)",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_persistent_queue_prefix_key` ON `persistent_queue` (`prefix`, `key`)",
                        "CREATE TABLE IF NOT EXISTS `sticker_user_packs` (`sticker_user_pack_order` INTEGER NOT NULL, `sticker_user_pack_id` TEXT NOT NULL, PRIMARY KEY(`sticker_user_pack_order`))");
                // sticker_list is keyed by (sticker_id, sticker_pack_id), so one sticker may sit
                // in several packs but only once in each. sticker_pack_list has no unique index on
                // sticker_pack_id. The panel view table is keyed by sticker_item_position.
                StringConcat.execAll(database,
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_sticker_user_packs_sticker_user_pack_id` ON `sticker_user_packs` (`sticker_user_pack_id`)",
                        "CREATE TABLE IF NOT EXISTS `sticker_list` (`sticker_id` TEXT NOT NULL, `sticker_pack_id` TEXT NOT NULL, `sticker_original_pack_id` TEXT NOT NULL, `sticker_text` TEXT COLLATE UNICODE, `sticker_position` INTEGER NOT NULL, `sticker_added_timestamp` INTEGER, PRIMARY KEY(`sticker_id`, `sticker_pack_id`))",
                        "CREATE TABLE IF NOT EXISTS `sticker_pack_list` (`row_id` INTEGER, `sticker_pack_id` TEXT NOT NULL, `sticker_pack_cover_id` TEXT, `sticker_pack_title` TEXT NOT NULL, `sticker_pack_description` TEXT, `is_local_pack` INTEGER NOT NULL, PRIMARY KEY(`row_id`))",
                        "CREATE TABLE IF NOT EXISTS `sticker_panel_sticker_view` (`sticker_item_position` INTEGER NOT NULL, `sticker_pack_id` TEXT NOT NULL, `sticker_original_pack_id` TEXT NOT NULL, `sticker_pack_position` INTEGER NOT NULL, `sticker_header` TEXT, `sticker_text` TEXT, `sticker_id` TEXT, PRIMARY KEY(`sticker_item_position`))");
                // sticker_panel_pack_view is keyed by item position as well. user_roles and
                // chat_notifications keep one row per chat_internal_id. local_contacts is keyed by
                // the TEXT locals_upload_id rather than by an integer rowid.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `sticker_panel_pack_view` (`sticker_item_position` INTEGER NOT NULL, `sticker_pack_cover_id` TEXT NOT NULL, `sticker_pack_title` TEXT NOT NULL, `sticker_pack_id` TEXT NOT NULL, `sticker_pack_description` TEXT, `sticker_item_position_in_panel` INTEGER NOT NULL, PRIMARY KEY(`sticker_item_position`))",
                        "CREATE TABLE IF NOT EXISTS `user_roles` (`chat_internal_id` INTEGER NOT NULL, `version` INTEGER NOT NULL, `role` INTEGER NOT NULL, `rights` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE TABLE IF NOT EXISTS `chat_notifications` (`chat_internal_id` INTEGER NOT NULL, `last_shown_message_timestamp` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE TABLE IF NOT EXISTS `local_contacts` (`locals_upload_id` TEXT NOT NULL, `locals_system_id` INTEGER NOT NULL, `locals_sid` TEXT, `locals_display_name` TEXT, `locals_phone` TEXT NOT NULL, `locals_phone_id` TEXT, `locals_last_time_contacted` INTEGER NOT NULL, `locals_dirty` INTEGER NOT NULL, `locals_deleted` INTEGER NOT NULL, `locals_lookup_id` TEXT NOT NULL, PRIMARY KEY(`locals_upload_id`))");
                // idx_local_contacts_sid is unique over a nullable column, so many contacts may
                // lack a sid, while two equal sids conflict. In pending_message_to_chat_request,
                // message_order is AUTOINCREMENT. message_is_paused and is_starred default to 0,
                // and onValidateSchema() expects the default text "0" for both.
                StringConcat.execAll(database,
                        "CREATE INDEX IF NOT EXISTS `idx_local_contacts_phone_id` ON `local_contacts` (`locals_phone_id`)",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `idx_local_contacts_sid` ON `local_contacts` (`locals_sid`)",
                        "CREATE TABLE IF NOT EXISTS `pending_message_to_chat_request` (`message_order` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_chat_request_id` TEXT NOT NULL, `message_id` TEXT NOT NULL, `message_internal_id` INTEGER NOT NULL, `message_time` REAL NOT NULL, `message_data` TEXT NOT NULL, `message_attachment_uri` TEXT, `message_attachment_uris` TEXT, `message_existing_attachments` TEXT, `message_voice_file_uri` TEXT, `message_payload` TEXT, `message_mentioned_guids` TEXT, `message_is_paused` INTEGER NOT NULL DEFAULT 0, `chat_source` TEXT NOT NULL, `message_forwards` TEXT, `is_starred` INTEGER NOT NULL DEFAULT 0)",
                        "CREATE TABLE IF NOT EXISTS `pending_chat_requests` (`chat_request_id` TEXT NOT NULL, `chat_request_json` TEXT NOT NULL, PRIMARY KEY(`chat_request_id`))");
                // last_message_view is keyed by unique_marker, and cache_timeline_versions by
                // chat_internal_id. chat_muting is keyed by chat_id and also gets a separate index
                // on that same column.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `last_message_view` (`unique_marker` INTEGER NOT NULL, `chat_id` TEXT NOT NULL, PRIMARY KEY(`unique_marker`))",
                        "CREATE TABLE IF NOT EXISTS `cache_timeline_versions` (`chat_internal_id` INTEGER NOT NULL, `timeline_version` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE TABLE IF NOT EXISTS `chat_muting` (`chat_id` TEXT NOT NULL, `mute` INTEGER NOT NULL, `mute_mentions` INTEGER NOT NULL, `version` INTEGER, PRIMARY KEY(`chat_id`))",
                        "CREATE INDEX IF NOT EXISTS `chat_muting_chat_id` ON `chat_muting` (`chat_id`)");
                // hidden_namespaces and no_phone_namespaces each hold one integer column that is
                // also the key, so a namespace is either present once or absent.
                // stable_chat_internal_id maps a TEXT id to one integer internal_id.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `cache_chat_edit_history_timestamps` (`chat_internal_id` INTEGER NOT NULL, `edit_history_server_max_timestamp` INTEGER NOT NULL, `edit_history_client_max_timestamp` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE TABLE IF NOT EXISTS `hidden_namespaces` (`namespace` INTEGER NOT NULL, PRIMARY KEY(`namespace`))",
                        "CREATE TABLE IF NOT EXISTS `no_phone_namespaces` (`namespace` INTEGER NOT NULL, PRIMARY KEY(`namespace`))",
                        "CREATE TABLE IF NOT EXISTS `stable_chat_internal_id` (`id` TEXT NOT NULL, `internal_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // internal_id has the nullable row_id key and one NOT NULL counter column.
                // pending_poll_votes is keyed by message_timestamp alone. personal_mentions takes
                // an AUTOINCREMENT row_id, so its ids are never reused.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `internal_id` (`row_id` INTEGER, `next_internal_id` INTEGER NOT NULL, PRIMARY KEY(`row_id`))",
                        "CREATE TABLE IF NOT EXISTS `pending_poll_votes` (`message_timestamp` INTEGER NOT NULL, `chat_id` TEXT NOT NULL, `choices` INTEGER NOT NULL, `operation_type` INTEGER NOT NULL, `forward_message_timestamp` INTEGER, `forward_chat_id` TEXT, PRIMARY KEY(`message_timestamp`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `message_timestamp_chat_id_unique` ON `pending_poll_votes` (`message_timestamp`, `chat_id`)",
                        "CREATE TABLE IF NOT EXISTS `personal_mentions` (`row_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chat_id` TEXT NOT NULL, `message_timestamp` INTEGER NOT NULL, `is_thread` INTEGER NOT NULL)");
                // chat_id_message_timestamp_unique lets a chat record a mention for a given
                // message timestamp only once. Despite its name, chat_id_is_thread covers
                // is_thread alone. user_employee is keyed by (user_id, organization_id), one row
                // per user and organization.
                StringConcat.execAll(database,
                        "CREATE UNIQUE INDEX IF NOT EXISTS `chat_id_message_timestamp_unique` ON `personal_mentions` (`chat_id`, `message_timestamp`)",
                        "CREATE INDEX IF NOT EXISTS `chat_id_is_thread` ON `personal_mentions` (`is_thread`)",
                        "CREATE TABLE IF NOT EXISTS `organizations` (`organization_id` INTEGER NOT NULL, `organization_name` TEXT NOT NULL, `registration_status` TEXT NOT NULL, `is_public` INTEGER NOT NULL, PRIMARY KEY(`organization_id`))",
                        "CREATE TABLE IF NOT EXISTS `user_employee` (`user_id` TEXT NOT NULL, `organization_id` INTEGER NOT NULL, `department_name` TEXT, `position` TEXT, PRIMARY KEY(`user_id`, `organization_id`))");
                // chat_organization_cross_ref pairs chats with organizations under a two-column
                // key, plus an index on organization_id for lookups from that side.
                // user_contact_table uses a rowid-alias row_id, so one user and organization may
                // hold many contact rows.
                StringConcat.execAll(database,
                        "CREATE INDEX IF NOT EXISTS `index_user_employee_organization_id` ON `user_employee` (`organization_id`)",
                        "CREATE TABLE IF NOT EXISTS `chat_organization_cross_ref` (`chat_internal_id` INTEGER NOT NULL, `organization_id` INTEGER NOT NULL, PRIMARY KEY(`chat_internal_id`, `organization_id`))",
                        "CREATE INDEX IF NOT EXISTS `index_chat_organization_cross_ref_organization_id` ON `chat_organization_cross_ref` (`organization_id`)",
                        "CREATE TABLE IF NOT EXISTS `user_contact_table` (`row_id` INTEGER, `user_id` TEXT NOT NULL, `organization_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`row_id`))");
                // threads_view allows one row per thread_id, and its sort_time index is
                // descending, matching "DESC" in onValidateSchema().
                StringConcat.execAll(database,
                        "CREATE INDEX IF NOT EXISTS `index_user_contact_table_user_id_organization_id` ON `user_contact_table` (`user_id`, `organization_id`)",
                        "CREATE TABLE IF NOT EXISTS `threads_view` (`thread_internal_id` INTEGER NOT NULL, `thread_id` TEXT NOT NULL, `unseen` INTEGER NOT NULL, `first_unseen_row` INTEGER, `is_hidden` INTEGER NOT NULL, `is_member` INTEGER NOT NULL, `sort_time` INTEGER NOT NULL, `parent_internal_id` INTEGER NOT NULL, `parent_message_timestamp` INTEGER NOT NULL, PRIMARY KEY(`thread_internal_id`))",
                        "CREATE UNIQUE INDEX IF NOT EXISTS `index_threads_view_thread_id` ON `threads_view` (`thread_id`)",
                        "CREATE INDEX IF NOT EXISTS `index_threads_view_sort_time` ON `threads_view` (`sort_time` DESC)");
                // The first column of threads_messages_view is literally named rowid and declared
                // INTEGER PRIMARY KEY. It is therefore the table's rowid itself, and onValidateSchema() expects
                // it nullable at key position 1.
                StringConcat.execAll(database,
                        "CREATE INDEX IF NOT EXISTS `index_threads_view_is_hidden` ON `threads_view` (`is_hidden`)",
                        "CREATE INDEX IF NOT EXISTS `index_threads_view_parent_internal_id_parent_message_timestamp` ON `threads_view` (`parent_internal_id`, `parent_message_timestamp`)",
                        "CREATE TABLE IF NOT EXISTS `threads_messages_view` (`rowid` INTEGER, `messages_view_history_id` INTEGER NOT NULL, `thread_internal_id` INTEGER NOT NULL, PRIMARY KEY(`rowid`))",
                        "CREATE INDEX IF NOT EXISTS `index_threads_messages_view_thread_internal_id` ON `threads_messages_view` (`thread_internal_id`)");
                // message_translations has a plain, non-unique index over (chat_internal_id,
                // message_history_id, version). chat_translations keeps one nullable
                // translation_lang per chat, and chat_miniapp one nullable miniapp_url per
                // chat_id.
                StringConcat.execAll(database,
                        "CREATE TABLE IF NOT EXISTS `message_translations` (`row_id` INTEGER, `chat_internal_id` INTEGER NOT NULL, `message_history_id` INTEGER NOT NULL, `version` INTEGER NOT NULL, `original_lang` TEXT NOT NULL, `translated_lang` TEXT NOT NULL, `translated_text` TEXT NOT NULL, PRIMARY KEY(`row_id`))",
                        "CREATE INDEX IF NOT EXISTS `index_message_translations_chat_internal_id_message_history_id_version` ON `message_translations` (`chat_internal_id`, `message_history_id`, `version`)",
                        "CREATE TABLE IF NOT EXISTS `chat_translations` (`chat_internal_id` INTEGER NOT NULL, `translation_lang` TEXT, PRIMARY KEY(`chat_internal_id`))",
                        "CREATE TABLE IF NOT EXISTS `chat_miniapp` (`chat_id` TEXT NOT NULL, `miniapp_url` TEXT, PRIMARY KEY(`chat_id`))");
                // room_master_table is outside every list in this file: dropAllTables() does not drop it, clearAllTables()
                // does not empty it, createInvalidationTracker() does not name it and onValidateSchema() does not check it. Its one row
                // survives both the clear and the drop of the other tables.
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one row in room_master_table
                // however often createAllTables() runs; a second run replaces the row instead of adding one. The
                // hash literal must stay identical to the first hash passed to RoomOpenHelper at the end of
                // this helper.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd17f51fa75eafcfeb5d923b0e4bd889c')");
            }

            // Removes the 56 schema tables so that createAllTables() can rebuild them from
            // scratch. Every row in them is lost, which is why callbacks are told of a destructive
            // migration once the drops finish.
            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Same cast as in createAllTables(). A SupportSQLiteDatabase of another kind
                // throws ClassCastException before any table is dropped.
                FrameworkSQLiteDatabase database = (FrameworkSQLiteDatabase) db;
                // DROP TABLE IF EXISTS lets dropAllTables() run on a file where some tables were never
                // created. SQLite drops a table's indexes with the table, so no DROP INDEX is
                // needed. The list must match the 56 tables of createAllTables().
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `members`", "DROP TABLE IF EXISTS `chats_view`",
                        "DROP TABLE IF EXISTS `admins`", "DROP TABLE IF EXISTS `revisions`");
                // The drops follow the creation order, four per call. With no FOREIGN KEY in the
                // schema, no drop fails because another table still refers to the one being
                // dropped.
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `users_to_talk`", "DROP TABLE IF EXISTS `messages`",
                        "DROP TABLE IF EXISTS `messages_view`", "DROP TABLE IF EXISTS `chats`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `users`", "DROP TABLE IF EXISTS `objects_to_share`",
                        "DROP TABLE IF EXISTS `pinned_chats`", "DROP TABLE IF EXISTS `participants_count`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `pinned_messages`",
                        "DROP TABLE IF EXISTS `saved_messages_view`", "DROP TABLE IF EXISTS `unseen_view`",
                        "DROP TABLE IF EXISTS `privacy`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `local_hidden_private_chats_bucket`",
                        "DROP TABLE IF EXISTS `user_sticker_packs`", "DROP TABLE IF EXISTS `restrictions`",
                        "DROP TABLE IF EXISTS `personal_user_info`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `chat_metadata`", "DROP TABLE IF EXISTS `user_metadata`",
                        "DROP TABLE IF EXISTS `bucket_version`", "DROP TABLE IF EXISTS `remote_contacts`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `chat_preferences`",
                        "DROP TABLE IF EXISTS `message_moderation_user_choice`",
                        "DROP TABLE IF EXISTS `persistent_queue`", "DROP TABLE IF EXISTS `sticker_user_packs`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `sticker_list`", "DROP TABLE IF EXISTS `sticker_pack_list`",
                        "DROP TABLE IF EXISTS `sticker_panel_sticker_view`",
                        "DROP TABLE IF EXISTS `sticker_panel_pack_view`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `user_roles`", "DROP TABLE IF EXISTS `chat_notifications`",
                        "DROP TABLE IF EXISTS `local_contacts`",
                        "DROP TABLE IF EXISTS `pending_message_to_chat_request`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `pending_chat_requests`",
                        "DROP TABLE IF EXISTS `last_message_view`", "DROP TABLE IF EXISTS `cache_timeline_versions`",
                        "DROP TABLE IF EXISTS `chat_muting`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `cache_chat_edit_history_timestamps`",
                        "DROP TABLE IF EXISTS `hidden_namespaces`", "DROP TABLE IF EXISTS `no_phone_namespaces`",
                        "DROP TABLE IF EXISTS `stable_chat_internal_id`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `internal_id`", "DROP TABLE IF EXISTS `pending_poll_votes`",
                        "DROP TABLE IF EXISTS `personal_mentions`", "DROP TABLE IF EXISTS `organizations`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `user_employee`",
                        "DROP TABLE IF EXISTS `chat_organization_cross_ref`",
                        "DROP TABLE IF EXISTS `user_contact_table`", "DROP TABLE IF EXISTS `threads_view`");
                StringConcat.execAll(database, "DROP TABLE IF EXISTS `threads_messages_view`",
                        "DROP TABLE IF EXISTS `message_translations`", "DROP TABLE IF EXISTS `chat_translations`",
                        "DROP TABLE IF EXISTS `chat_miniapp`");
                // Once every table is gone, each entry of mCallbacks receives onDestructiveMigration(db) in list order. A null f
                // notifies nobody. The size is read once before the loop.
                List callbacks = AppDatabaseRoom_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabaseRoom_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            // Called by RoomOpenHelper when the database file has just been created. Callbacks are
            // notified in list order, and a null mCallbacks list skips the loop entirely.
            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                // Each hook forwards to the callback method of the same event: dropAllTables to
                // onDestructiveMigration, onCreate to onCreate and onOpen to onOpen.
                List callbacks = AppDatabaseRoom_Impl.this.mCallbacks;
                // Reading the superclass field once into a local means the null check and the size
                // come from the same list object.
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        // Each get(i) reads AppDatabaseRoom_Impl.this.mCallbacks again rather than
                        // using the local. Both refer to the same list as long as the field is not
                        // reassigned while the loop runs.
                        AppDatabaseRoom_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // Runs each time the helper opens the database, whether the file is new or existing.
            // It stores the connection, hands it to the invalidation tracker and then notifies
            // callbacks, in that order.
            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // The field mDatabase is set to db before internalInitInvalidationTracker(db) runs and before any entry of mCallbacks is
                // notified, so both already see the new value.
                AppDatabaseRoom_Impl.this.mDatabase = db;
                // Hands db to the invalidation tracker built by createInvalidationTracker(), so
                // the tracker can watch the tables listed there on this connection.
                AppDatabaseRoom_Impl.this.internalInitInvalidationTracker(db);
                List callbacks = AppDatabaseRoom_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        // Entries of mCallbacks receive onOpen(db) here only after internalInitInvalidationTracker(db) has returned.
                        AppDatabaseRoom_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Compares every table on disk with the schema this build expects.
            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each expected column carries its name and declared type. The third argument is
                // true exactly for columns declared NOT NULL in createAllTables(). The fourth is the column's
                // place in the PRIMARY KEY, with 0 for columns outside it. The fifth is the
                // DEFAULT text, or null when none is declared. The map's capacity equals the
                // column count, 4 for members.
                HashMap<String, TableInfo.Column> columnsMembers = new HashMap<>(4);
                // Expected NOT NULL at key position 1, because sort_order is declared INTEGER
                // PRIMARY KEY AUTOINCREMENT NOT NULL, the only key column of members.
                columnsMembers.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMembers.put("internal_chat_id", new TableInfo.Column("internal_chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMembers.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // In every table the last column is added through putAndCreateSet, and the set it
                // returns takes the third slot of the TableInfo constructor. No CREATE TABLE in createAllTables()
                // declares a FOREIGN KEY.
                HashSet foreignKeysMembers = EventLogger.putAndCreateSet(columnsMembers, "flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // One index, so capacity 1. members_chat_id is a plain CREATE INDEX, hence false,
                // and its single column is read back as ascending, hence "ASC".
                HashSet<TableInfo.Index> indicesMembers = new HashSet<>(1);
                indicesMembers.add(new TableInfo.Index("members_chat_id", false, Arrays.asList(new String[]{"internal_chat_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                // The expected description combines the column map, the set returned for the last
                // column and the index set. TableInfo.read below builds a description from the
                // open file for comparison.
                TableInfo infoMembers = new TableInfo("members", columnsMembers, foreignKeysMembers, indicesMembers);
                // TableInfo.read(db, name) describes the table as found in the open file. The mismatch
                // text carries Expected first and Found second, so a failure shows both
                // descriptions side by side.
                TableInfo existingMembers = TableInfo.read(db, "members");
                if (!infoMembers.equals(existingMembers)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("members(com.yandex.messaging.internal.storage.members.MemberEntity).\n Expected:\n",
                            infoMembers, "\n Found:\n", existingMembers));
                }
                // chats_view has 26 columns, and only chat_internal_id is in the key, at position
                // 1. Five columns are expected nullable: url, addressee_id, average_response_time,
                // first_unseen_row and current_profile_id. Those are exactly the ones declared
                // without NOT NULL.
                HashMap<String, TableInfo.Column> columnsChatsView = new HashMap<>(26);
                columnsChatsView.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("unseen", new TableInfo.Column("unseen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("addressee_id", new TableInfo.Column("addressee_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("average_response_time", new TableInfo.Column("average_response_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("first_unseen_row", new TableInfo.Column("first_unseen_row", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("rights", new TableInfo.Column("rights", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("mute", new TableInfo.Column("mute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("mute_mentions", new TableInfo.Column("mute_mentions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_member", new TableInfo.Column("is_member", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("members_count", new TableInfo.Column("members_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_blocked", new TableInfo.Column("is_blocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_subscriber", new TableInfo.Column("is_subscriber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("participants_count", new TableInfo.Column("participants_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("can_call", new TableInfo.Column("can_call", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_admin", new TableInfo.Column("is_admin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_phone_required_for_write",
                        new TableInfo.Column("is_phone_required_for_write", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("current_profile_id", new TableInfo.Column("current_profile_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_transient", new TableInfo.Column("is_transient", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("sort_time", new TableInfo.Column("sort_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_pinned", new TableInfo.Column("is_pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatsView.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatsView = EventLogger.putAndCreateSet(columnsChatsView, "min_message_timestamp",
                        new TableInfo.Column("min_message_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // Four indexes: unique on chat_id and on addressee_id, plain on is_hidden and on
                // sort_time.
                HashSet<TableInfo.Index> indicesChatsView = new HashSet<>(4);
                indicesChatsView.add(new TableInfo.Index("index_chats_view_chat_id", true, Arrays.asList(new String[]{"chat_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                // true here matches CREATE UNIQUE INDEX on addressee_id in createAllTables(). A plain CREATE
                // INDEX on disk would not match this.
                indicesChatsView.add(new TableInfo.Index("index_chats_view_addressee_id", true,
                        Arrays.asList(new String[]{"addressee_id"}), Arrays.asList(new String[]{"ASC"})));
                indicesChatsView.add(new TableInfo.Index("index_chats_view_is_hidden", false, Arrays.asList(new String[]{"is_hidden"}),
                        Arrays.asList(new String[]{"ASC"})));
                // "DESC" must match the DESC on sort_time in createAllTables(). Changing only one side makes the
                // check fail on every open.
                indicesChatsView.add(new TableInfo.Index("index_chats_view_sort_time", false, Arrays.asList(new String[]{"sort_time"}),
                        Arrays.asList(new String[]{"DESC"})));
                TableInfo infoChatsView = new TableInfo("chats_view", columnsChatsView, foreignKeysChatsView, indicesChatsView);
                TableInfo existingChatsView = TableInfo.read(db, "chats_view");
                if (!infoChatsView.equals(existingChatsView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chats_view(com.yandex.messaging.internal.storage.chats.ChatViewEntity).\n Expected:\n",
                            infoChatsView, "\n Found:\n", existingChatsView));
                }
                // admins repeats the first three columns of members without flags: sort_order as
                // the key, then internal_chat_id and user_id, all NOT NULL.
                HashMap<String, TableInfo.Column> columnsAdmins = new HashMap<>(3);
                columnsAdmins.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsAdmins.put("internal_chat_id", new TableInfo.Column("internal_chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysAdmins = EventLogger.putAndCreateSet(columnsAdmins, "user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesAdmins = new HashSet<>(1);
                indicesAdmins.add(new TableInfo.Index("admins_chat_id", false, Arrays.asList(new String[]{"internal_chat_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                TableInfo infoAdmins = new TableInfo("admins", columnsAdmins, foreignKeysAdmins, indicesAdmins);
                TableInfo existingAdmins = TableInfo.read(db, "admins");
                if (!infoAdmins.equals(existingAdmins)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("admins(com.yandex.messaging.internal.storage.members.AdminEntity).\n Expected:\n",
                            infoAdmins, "\n Found:\n", existingAdmins));
                }
                // revisions has six columns. The nullable row_id key and cache_owner are the only
                // two that may hold NULL; the four counters and timestamps are NOT NULL.
                HashMap<String, TableInfo.Column> columnsRevisions = new HashMap<>(6);
                // row_id is expected nullable with key position 1 because createAllTables() declares it INTEGER
                // without NOT NULL, inside PRIMARY KEY(row_id).
                columnsRevisions.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsRevisions.put("cache_owner", new TableInfo.Column("cache_owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsRevisions.put("bootstrap_last_version",
                        new TableInfo.Column("bootstrap_last_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsRevisions.put("last_message_timestamp",
                        new TableInfo.Column("last_message_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsRevisions.put("last_thread_message_timestamp",
                        new TableInfo.Column("last_thread_message_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysRevisions = EventLogger.putAndCreateSet(columnsRevisions, "max_role_version",
                        new TableInfo.Column("max_role_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // No index is declared on revisions, so the expected set is empty with capacity 0.
                // An extra index found in the file would not match this empty set.
                HashSet<TableInfo.Index> indicesRevisions = new HashSet<>(0);
                TableInfo infoRevisions = new TableInfo("revisions", columnsRevisions, foreignKeysRevisions, indicesRevisions);
                TableInfo existingRevisions = TableInfo.read(db, "revisions");
                if (!infoRevisions.equals(existingRevisions)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("revisions(com.yandex.messaging.internal.storage.revisions.RevisionsEntity).\n Expected:\n",
                            infoRevisions, "\n Found:\n", existingRevisions));
                }
                // users_to_talk has a two-column key, user_id at position 1 and org_id at position
                // 2. All six of its columns are NOT NULL.
                HashMap<String, TableInfo.Column> columnsUsersToTalk = new HashMap<>(6);
                columnsUsersToTalk.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // org_id has key position 2 because it is second in PRIMARY KEY(user_id, org_id).
                // Swapping the key columns in createAllTables() would have to swap 1 and 2 here.
                columnsUsersToTalk.put("org_id", new TableInfo.Column("org_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                // shown_name is declared with COLLATE UNICODE, but the expected Column carries
                // only name, type, NOT NULL flag, key position and default. The collation is not
                // part of what this entry states.
                columnsUsersToTalk.put("shown_name", new TableInfo.Column("shown_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsersToTalk.put("has_private_chat", new TableInfo.Column("has_private_chat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsersToTalk.put("has_contact", new TableInfo.Column("has_contact", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUsersToTalk = EventLogger.putAndCreateSet(columnsUsersToTalk, "user_search_key",
                        new TableInfo.Column("user_search_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // Two plain indexes, each over a single column and ascending.
                HashSet<TableInfo.Index> indicesUsersToTalk = new HashSet<>(2);
                indicesUsersToTalk.add(new TableInfo.Index("users_to_talk_shown_name_order", false,
                        Arrays.asList(new String[]{"shown_name"}), Arrays.asList(new String[]{"ASC"})));
                indicesUsersToTalk.add(new TableInfo.Index("index_users_to_talk_org_id", false, Arrays.asList(new String[]{"org_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                TableInfo infoUsersToTalk = new TableInfo("users_to_talk", columnsUsersToTalk, foreignKeysUsersToTalk, indicesUsersToTalk);
                TableInfo existingUsersToTalk = TableInfo.read(db, "users_to_talk");
                if (!infoUsersToTalk.equals(existingUsersToTalk)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("users_to_talk(com.yandex.messaging.internal.storage.userstotalk.UsersToTalkEntity).\n Expected:\n",
                            infoUsersToTalk, "\n Found:\n", existingUsersToTalk));
                }
                // messages has 17 columns. time is REAL while edit_time is INTEGER. Each Column
                // carries the declared type text, so changing a type in createAllTables() means
                // changing it here as well.
                HashMap<String, TableInfo.Column> columnsMessages = new HashMap<>(17);
                columnsMessages.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("message_history_id", new TableInfo.Column("message_history_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("message_sequence_number",
                        new TableInfo.Column("message_sequence_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("message_prev_history_id",
                        new TableInfo.Column("message_prev_history_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("msg_internal_id", new TableInfo.Column("msg_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("time", new TableInfo.Column("time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("custom_payload", new TableInfo.Column("custom_payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("reply_data", new TableInfo.Column("reply_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("edit_time", new TableInfo.Column("edit_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("views_count", new TableInfo.Column("views_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessages.put("forwards_count", new TableInfo.Column("forwards_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysMessages = EventLogger.putAndCreateSet(columnsMessages, "notification_meta",
                        new TableInfo.Column("notification_meta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // Two unique indexes. SQLite treats NULLs as distinct, so the three-column index
                // alone allows repeats when message_id is NULL, while the two-column index still
                // forbids a repeated history id within a chat. Example: (chat 7, NULL, 100) twice
                // passes the first index and fails the second.
                HashSet<TableInfo.Index> indicesMessages = new HashSet<>(2);
                indicesMessages.add(new TableInfo.Index("chat_internal_id_message_id_message_history_id_unique", true,
                        Arrays.asList(new String[]{"chat_internal_id", "message_id", "message_history_id"}),
                        Arrays.asList(new String[]{"ASC", "ASC", "ASC"})));
                // "ASC" then "DESC" mirrors (chat_internal_id ASC, message_history_id DESC) in
                // createAllTables().
                indicesMessages.add(new TableInfo.Index("index_messages_chat_internal_id_message_history_id", true,
                        Arrays.asList(new String[]{"chat_internal_id", "message_history_id"}),
                        Arrays.asList(new String[]{"ASC", "DESC"})));
                TableInfo infoMessages = new TableInfo("messages", columnsMessages, foreignKeysMessages, indicesMessages);
                TableInfo existingMessages = TableInfo.read(db, "messages");
                if (!infoMessages.equals(existingMessages)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("messages(com.yandex.messaging.internal.storage.messages.MessagesEntity).\n Expected:\n",
                            infoMessages, "\n Found:\n", existingMessages));
                }
                // messages_view has 28 columns. Its previous-history column is named
                // message_previous_history_id, while messages uses message_prev_history_id, so SQL
                // that copies rows between the two tables has to map that name.
                HashMap<String, TableInfo.Column> columnsMessagesView = new HashMap<>(28);
                columnsMessagesView.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("message_history_id", new TableInfo.Column("message_history_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("message_sequence_number",
                        new TableInfo.Column("message_sequence_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("message_previous_history_id",
                        new TableInfo.Column("message_previous_history_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("msg_internal_id", new TableInfo.Column("msg_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("message_version", new TableInfo.Column("message_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("time", new TableInfo.Column("time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("data_type", new TableInfo.Column("data_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("custom_payload", new TableInfo.Column("custom_payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("reply_data", new TableInfo.Column("reply_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("forwarded_author_id", new TableInfo.Column("forwarded_author_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("host_message_history_id",
                        new TableInfo.Column("host_message_history_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("views_count", new TableInfo.Column("views_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("original_message_chat_id",
                        new TableInfo.Column("original_message_chat_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("original_message_history_id",
                        new TableInfo.Column("original_message_history_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("fake_guid", new TableInfo.Column("fake_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("forwards_count", new TableInfo.Column("forwards_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("notification_meta", new TableInfo.Column("notification_meta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("thread_total_count", new TableInfo.Column("thread_total_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("original_lang", new TableInfo.Column("original_lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessagesView.put("translated_lang", new TableInfo.Column("translated_lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysMessagesView = EventLogger.putAndCreateSet(columnsMessagesView, "translated_text",
                        new TableInfo.Column("translated_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // One unique index, with the same (chat_internal_id ASC, message_history_id DESC)
                // shape as in messages.
                HashSet<TableInfo.Index> indicesMessagesView = new HashSet<>(1);
                indicesMessagesView.add(new TableInfo.Index("index_messages_view_chat_internal_id_message_history_id", true,
                        Arrays.asList(new String[]{"chat_internal_id", "message_history_id"}),
                        Arrays.asList(new String[]{"ASC", "DESC"})));
                TableInfo infoMessagesView = new TableInfo("messages_view", columnsMessagesView, foreignKeysMessagesView, indicesMessagesView);
                TableInfo existingMessagesView = TableInfo.read(db, "messages_view");
                if (!infoMessagesView.equals(existingMessagesView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("messages_view(com.yandex.messaging.internal.storage.messages.MessagesViewEntity).\n Expected:\n",
                            infoMessagesView, "\n Found:\n", existingMessagesView));
                }
                // chats has 21 columns. Only chat_internal_id, chat_id, create_time,
                // owner_last_seen_sequence_number, flags, version and is_transient are NOT NULL.
                // min_message_timestamp is nullable here, while the column of that name in
                // chats_view is NOT NULL.
                HashMap<String, TableInfo.Column> columnsChats = new HashMap<>(21);
                columnsChats.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("create_time", new TableInfo.Column("create_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("addressee_id", new TableInfo.Column("addressee_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("avatar_id", new TableInfo.Column("avatar_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("seen_marker", new TableInfo.Column("seen_marker", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("owner_last_seen_sequence_number",
                        new TableInfo.Column("owner_last_seen_sequence_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("other_seen_marker", new TableInfo.Column("other_seen_marker", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("invite_hash", new TableInfo.Column("invite_hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("current_profile_id", new TableInfo.Column("current_profile_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("is_transient", new TableInfo.Column("is_transient", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("min_message_timestamp", new TableInfo.Column("min_message_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("parent_internal_id", new TableInfo.Column("parent_internal_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("parent_message_timestamp",
                        new TableInfo.Column("parent_message_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChats.put("last_timestamp", new TableInfo.Column("last_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChats = EventLogger.putAndCreateSet(columnsChats, "last_seq_no",
                        new TableInfo.Column("last_seq_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // Four indexes: unique on chat_id and on addressee_id, plain on invite_hash and on
                // parent_internal_id.
                HashSet<TableInfo.Index> indicesChats = new HashSet<>(4);
                indicesChats.add(new TableInfo.Index("chat_unique_id", true, Arrays.asList(new String[]{"chat_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                indicesChats.add(new TableInfo.Index("index_chats_addressee_id", true, Arrays.asList(new String[]{"addressee_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                indicesChats.add(new TableInfo.Index("index_chats_invite_hash", false, Arrays.asList(new String[]{"invite_hash"}),
                        Arrays.asList(new String[]{"ASC"})));
                indicesChats.add(new TableInfo.Index("index_chats_parent_internal_id", false,
                        Arrays.asList(new String[]{"parent_internal_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoChats = new TableInfo("chats", columnsChats, foreignKeysChats, indicesChats);
                TableInfo existingChats = TableInfo.read(db, "chats");
                if (!infoChats.equals(existingChats)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chats(com.yandex.messaging.internal.storage.chats.ChatEntity).\n Expected:\n",
                            infoChats, "\n Found:\n", existingChats));
                }
                // users has 23 columns, nine of them NOT NULL: user_id, display_name, shown_name,
                // user_search_key, robot, cannot_be_blocked, is_support_bot, is_contact and
                // disable_privates. Every other column may be NULL.
                HashMap<String, TableInfo.Column> columnsUsers = new HashMap<>(23);
                columnsUsers.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("website", new TableInfo.Column("website", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("average_response_time", new TableInfo.Column("average_response_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("shown_name", new TableInfo.Column("shown_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("department", new TableInfo.Column("department", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("user_reduced_version", new TableInfo.Column("user_reduced_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("phone_id", new TableInfo.Column("phone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("contact_id", new TableInfo.Column("contact_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("lookup_id", new TableInfo.Column("lookup_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("user_search_key", new TableInfo.Column("user_search_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("work_phone", new TableInfo.Column("work_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("robot", new TableInfo.Column("robot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("cannot_be_blocked", new TableInfo.Column("cannot_be_blocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("is_support_bot", new TableInfo.Column("is_support_bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUsers.put("is_contact", new TableInfo.Column("is_contact", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUsers = EventLogger.putAndCreateSet(columnsUsers, "disable_privates",
                        new TableInfo.Column("disable_privates", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesUsers = new HashSet<>(0);
                TableInfo infoUsers = new TableInfo("users", columnsUsers, foreignKeysUsers, indicesUsers);
                TableInfo existingUsers = TableInfo.read(db, "users");
                if (!infoUsers.equals(existingUsers)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("users(com.yandex.messaging.internal.storage.users.UserEntity).\n Expected:\n",
                            infoUsers, "\n Found:\n", existingUsers));
                }
                // objects_to_share has six columns. row_id is the nullable key, so an insert that
                // leaves it out gets a rowid chosen by SQLite.
                HashMap<String, TableInfo.Column> columnsObjectsToShare = new HashMap<>(6);
                columnsObjectsToShare.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsObjectsToShare.put("chat_id", new TableInfo.Column("chat_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsObjectsToShare.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The default must be the exact text "0" from DEFAULT 0 in createAllTables(). A different
                // literal there, even one equal in value, is a different default here.
                columnsObjectsToShare.put("org_id", new TableInfo.Column("org_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                columnsObjectsToShare.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // "-1" matches DEFAULT -1 on sort_time in createAllTables().
                HashSet foreignKeysObjectsToShare = EventLogger.putAndCreateSet(columnsObjectsToShare, "sort_time", new TableInfo.Column("sort_time", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY),
                        0);
                // Six indexes, matching the six CREATE INDEX statements for objects_to_share: two
                // unique pairs with org_id, three single-column plain ones and the two-column sort
                // index.
                HashSet<TableInfo.Index> indicesObjectsToShare = new HashSet<>(6);
                indicesObjectsToShare.add(new TableInfo.Index("index_objects_to_share_chat_id_org_id", true,
                        Arrays.asList(new String[]{"chat_id", "org_id"}), Arrays.asList(new String[]{"ASC", "ASC"})));
                indicesObjectsToShare.add(new TableInfo.Index("index_objects_to_share_user_id_org_id", true,
                        Arrays.asList(new String[]{"user_id", "org_id"}), Arrays.asList(new String[]{"ASC", "ASC"})));
                indicesObjectsToShare.add(new TableInfo.Index("index_objects_to_share_chat_id", false,
                        Arrays.asList(new String[]{"chat_id"}), Arrays.asList(new String[]{"ASC"})));
                indicesObjectsToShare.add(new TableInfo.Index("index_objects_to_share_user_id", false,
                        Arrays.asList(new String[]{"user_id"}), Arrays.asList(new String[]{"ASC"})));
                indicesObjectsToShare.add(new TableInfo.Index("index_objects_to_share_org_id", false, Arrays.asList(new String[]{"org_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                indicesObjectsToShare.add(new TableInfo.Index("objects_to_share_sort_time_name", false,
                        Arrays.asList(new String[]{"sort_time", "display_name"}),
                        Arrays.asList(new String[]{"DESC", "ASC"})));
                TableInfo infoObjectsToShare = new TableInfo("objects_to_share", columnsObjectsToShare, foreignKeysObjectsToShare, indicesObjectsToShare);
                TableInfo existingObjectsToShare = TableInfo.read(db, "objects_to_share");
                if (!infoObjectsToShare.equals(existingObjectsToShare)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("objects_to_share(com.yandex.messaging.internal.storage.share.SharingEntity).\n Expected:\n",
                            infoObjectsToShare, "\n Found:\n", existingObjectsToShare));
                }
                // pinned_chats has two columns: chat_id as the TEXT key and a NOT NULL
                // chats_order.
                HashMap<String, TableInfo.Column> columnsPinnedChats = new HashMap<>(2);
                columnsPinnedChats.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPinnedChats = EventLogger.putAndCreateSet(columnsPinnedChats, "chats_order",
                        new TableInfo.Column("chats_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // pinned_chat_order is plain, so two pinned chats may hold the same chats_order
                // value without a conflict.
                HashSet<TableInfo.Index> indicesPinnedChats = new HashSet<>(1);
                indicesPinnedChats.add(new TableInfo.Index("pinned_chat_order", false, Arrays.asList(new String[]{"chats_order"}),
                        Arrays.asList(new String[]{"ASC"})));
                TableInfo infoPinnedChats = new TableInfo("pinned_chats", columnsPinnedChats, foreignKeysPinnedChats, indicesPinnedChats);
                TableInfo existingPinnedChats = TableInfo.read(db, "pinned_chats");
                if (!infoPinnedChats.equals(existingPinnedChats)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("pinned_chats(com.yandex.messaging.internal.storage.pinned.PinnedChatsEntity).\n Expected:\n",
                            infoPinnedChats, "\n Found:\n", existingPinnedChats));
                }
                // participants_count keeps one count per chat_internal_id and has no index beyond
                // its key.
                HashMap<String, TableInfo.Column> columnsParticipantsCount = new HashMap<>(2);
                columnsParticipantsCount.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysParticipantsCount = EventLogger.putAndCreateSet(columnsParticipantsCount, "count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesParticipantsCount = new HashSet<>(0);
                TableInfo infoParticipantsCount = new TableInfo("participants_count", columnsParticipantsCount, foreignKeysParticipantsCount, indicesParticipantsCount);
                TableInfo existingParticipantsCount = TableInfo.read(db, "participants_count");
                if (!infoParticipantsCount.equals(existingParticipantsCount)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("participants_count(com.yandex.messaging.internal.storage.participants.ParticipantsCountEntity).\n Expected:\n",
                            infoParticipantsCount, "\n Found:\n", existingParticipantsCount));
                }
                // pinned_messages is keyed by chat_internal_id, so each chat has at most one row.
                // timestamp and last_action_timestamp are both NOT NULL.
                HashMap<String, TableInfo.Column> columnsPinnedMessages = new HashMap<>(3);
                columnsPinnedMessages.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPinnedMessages.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPinnedMessages = EventLogger.putAndCreateSet(columnsPinnedMessages, "last_action_timestamp",
                        new TableInfo.Column("last_action_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesPinnedMessages = new HashSet<>(1);
                indicesPinnedMessages.add(new TableInfo.Index("index_pinned_messages_last_action_timestamp", false,
                        Arrays.asList(new String[]{"last_action_timestamp"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoPinnedMessages = new TableInfo("pinned_messages", columnsPinnedMessages, foreignKeysPinnedMessages, indicesPinnedMessages);
                TableInfo existingPinnedMessages = TableInfo.read(db, "pinned_messages");
                if (!infoPinnedMessages.equals(existingPinnedMessages)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("pinned_messages(com.yandex.messaging.internal.storage.pinned.PinnedMessagesEntity).\n Expected:\n",
                            infoPinnedMessages, "\n Found:\n", existingPinnedMessages));
                }
                // saved_messages_view has three NOT NULL columns. unique_marker has its own unique
                // index besides the chat_internal_id key.
                HashMap<String, TableInfo.Column> columnsSavedMessagesView = new HashMap<>(3);
                columnsSavedMessagesView.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsSavedMessagesView.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysSavedMessagesView = EventLogger.putAndCreateSet(columnsSavedMessagesView, "unique_marker",
                        new TableInfo.Column("unique_marker", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesSavedMessagesView = new HashSet<>(1);
                indicesSavedMessagesView.add(new TableInfo.Index("index_saved_messages_view_unique_marker", true,
                        Arrays.asList(new String[]{"unique_marker"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoSavedMessagesView = new TableInfo("saved_messages_view", columnsSavedMessagesView, foreignKeysSavedMessagesView, indicesSavedMessagesView);
                TableInfo existingSavedMessagesView = TableInfo.read(db, "saved_messages_view");
                if (!infoSavedMessagesView.equals(existingSavedMessagesView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("saved_messages_view(com.yandex.messaging.internal.storage.chats.SavedMessagesEntity).\n Expected:\n",
                            infoSavedMessagesView, "\n Found:\n", existingSavedMessagesView));
                }
                // unseen_view has the nullable row_id key plus four NOT NULL integer columns, and
                // no index.
                HashMap<String, TableInfo.Column> columnsUnseenView = new HashMap<>(5);
                columnsUnseenView.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUnseenView.put("unseen", new TableInfo.Column("unseen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUnseenView.put("unseen_show", new TableInfo.Column("unseen_show", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUnseenView.put("threads_unseen_show", new TableInfo.Column("threads_unseen_show", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUnseenView = EventLogger.putAndCreateSet(columnsUnseenView, "threads_mention_show",
                        new TableInfo.Column("threads_mention_show", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesUnseenView = new HashSet<>(0);
                TableInfo infoUnseenView = new TableInfo("unseen_view", columnsUnseenView, foreignKeysUnseenView, indicesUnseenView);
                TableInfo existingUnseenView = TableInfo.read(db, "unseen_view");
                if (!infoUnseenView.equals(existingUnseenView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("unseen_view(com.yandex.messaging.internal.storage.unseen.UnseenViewEntity).\n Expected:\n",
                            infoUnseenView, "\n Found:\n", existingUnseenView));
                }
                // privacy is keyed by the TEXT field_name with one INTEGER value, so each name
                // appears once.
                HashMap<String, TableInfo.Column> columnsPrivacy = new HashMap<>(2);
                columnsPrivacy.put("field_name", new TableInfo.Column("field_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPrivacy = EventLogger.putAndCreateSet(columnsPrivacy, "value", new TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesPrivacy = new HashSet<>(0);
                TableInfo infoPrivacy = new TableInfo("privacy", columnsPrivacy, foreignKeysPrivacy, indicesPrivacy);
                TableInfo existingPrivacy = TableInfo.read(db, "privacy");
                if (!infoPrivacy.equals(existingPrivacy)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("privacy(com.yandex.messaging.internal.storage.bucket.PrivacyEntity).\n Expected:\n",
                            infoPrivacy, "\n Found:\n", existingPrivacy));
                }
                // local_hidden_private_chats_bucket keeps one NOT NULL hide_timestamp per user_id.
                HashMap<String, TableInfo.Column> columnsLocalHiddenPrivateChatsBucket = new HashMap<>(2);
                columnsLocalHiddenPrivateChatsBucket.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysLocalHiddenPrivateChatsBucket = EventLogger.putAndCreateSet(columnsLocalHiddenPrivateChatsBucket, "hide_timestamp",
                        new TableInfo.Column("hide_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesLocalHiddenPrivateChatsBucket = new HashSet<>(0);
                TableInfo infoLocalHiddenPrivateChatsBucket = new TableInfo("local_hidden_private_chats_bucket", columnsLocalHiddenPrivateChatsBucket, foreignKeysLocalHiddenPrivateChatsBucket, indicesLocalHiddenPrivateChatsBucket);
                TableInfo existingLocalHiddenPrivateChatsBucket = TableInfo.read(db, "local_hidden_private_chats_bucket");
                if (!infoLocalHiddenPrivateChatsBucket.equals(existingLocalHiddenPrivateChatsBucket)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("local_hidden_private_chats_bucket(com.yandex.messaging.internal.storage.bucket.HiddenPrivateChatsEntity).\n Expected:\n",
                            infoLocalHiddenPrivateChatsBucket, "\n Found:\n", existingLocalHiddenPrivateChatsBucket));
                }
                // user_sticker_packs: the order column is the key and the pack id is unique.
                // Example: putting pack p at order 3 while it already sits at order 1 violates the
                // unique index, because p would appear twice.
                HashMap<String, TableInfo.Column> columnsUserStickerPacks = new HashMap<>(2);
                columnsUserStickerPacks.put("user_sticker_pack_order",
                        new TableInfo.Column("user_sticker_pack_order", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUserStickerPacks = EventLogger.putAndCreateSet(columnsUserStickerPacks, "user_sticker_pack_id",
                        new TableInfo.Column("user_sticker_pack_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesUserStickerPacks = new HashSet<>(1);
                indicesUserStickerPacks.add(new TableInfo.Index("index_user_sticker_packs_user_sticker_pack_id", true,
                        Arrays.asList(new String[]{"user_sticker_pack_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoUserStickerPacks = new TableInfo("user_sticker_packs", columnsUserStickerPacks, foreignKeysUserStickerPacks, indicesUserStickerPacks);
                TableInfo existingUserStickerPacks = TableInfo.read(db, "user_sticker_packs");
                if (!infoUserStickerPacks.equals(existingUserStickerPacks)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("user_sticker_packs(com.yandex.messaging.internal.storage.bucket.StickerPackBucketEntity).\n Expected:\n",
                            infoUserStickerPacks, "\n Found:\n", existingUserStickerPacks));
                }
                // restrictions keeps one NOT NULL blacklisted value per user_id.
                HashMap<String, TableInfo.Column> columnsRestrictions = new HashMap<>(2);
                columnsRestrictions.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysRestrictions = EventLogger.putAndCreateSet(columnsRestrictions, "blacklisted",
                        new TableInfo.Column("blacklisted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesRestrictions = new HashSet<>(0);
                TableInfo infoRestrictions = new TableInfo("restrictions", columnsRestrictions, foreignKeysRestrictions, indicesRestrictions);
                TableInfo existingRestrictions = TableInfo.read(db, "restrictions");
                if (!infoRestrictions.equals(existingRestrictions)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("restrictions(com.yandex.messaging.internal.storage.bucket.RestrictionsEntity).\n Expected:\n",
                            infoRestrictions, "\n Found:\n", existingRestrictions));
                }
                // personal_user_info has 11 columns, and only avatar_url, nickname and phone may
                // be NULL.
                HashMap<String, TableInfo.Column> columnsPersonalUserInfo = new HashMap<>(11);
                columnsPersonalUserInfo.put("row_id", new TableInfo.Column("row_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("registration_status", new TableInfo.Column("registration_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("is_empty", new TableInfo.Column("is_empty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalUserInfo.put("is_corporate", new TableInfo.Column("is_corporate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPersonalUserInfo = EventLogger.putAndCreateSet(columnsPersonalUserInfo, "is_onboarded",
                        new TableInfo.Column("is_onboarded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesPersonalUserInfo = new HashSet<>(0);
                TableInfo infoPersonalUserInfo = new TableInfo("personal_user_info", columnsPersonalUserInfo, foreignKeysPersonalUserInfo, indicesPersonalUserInfo);
                TableInfo existingPersonalUserInfo = TableInfo.read(db, "personal_user_info");
                if (!infoPersonalUserInfo.equals(existingPersonalUserInfo)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("personal_user_info(com.yandex.messaging.internal.storage.personal.PersonalUserInfoEntity).\n Expected:\n",
                            infoPersonalUserInfo, "\n Found:\n", existingPersonalUserInfo));
                }
                // chat_metadata has five columns. The three BLOB columns and miniapp_url are
                // nullable, and chat_internal_id is the key.
                HashMap<String, TableInfo.Column> columnsChatMetadata = new HashMap<>(5);
                columnsChatMetadata.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatMetadata.put("chatbar", new TableInfo.Column("chatbar", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatMetadata.put("calls_settings", new TableInfo.Column("calls_settings", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatMetadata.put("complain_action", new TableInfo.Column("complain_action", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatMetadata = EventLogger.putAndCreateSet(columnsChatMetadata, "miniapp_url",
                        new TableInfo.Column("miniapp_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesChatMetadata = new HashSet<>(0);
                TableInfo infoChatMetadata = new TableInfo("chat_metadata", columnsChatMetadata, foreignKeysChatMetadata, indicesChatMetadata);
                TableInfo existingChatMetadata = TableInfo.read(db, "chat_metadata");
                if (!infoChatMetadata.equals(existingChatMetadata)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chat_metadata(com.yandex.messaging.internal.storage.chats.ChatMetadataEntity).\n Expected:\n",
                            infoChatMetadata, "\n Found:\n", existingChatMetadata));
                }
                // user_metadata is keyed by the TEXT user_guid. It has the same three nullable
                // BLOB columns as chat_metadata but no miniapp_url.
                HashMap<String, TableInfo.Column> columnsUserMetadata = new HashMap<>(4);
                columnsUserMetadata.put("user_guid", new TableInfo.Column("user_guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserMetadata.put("chatbar", new TableInfo.Column("chatbar", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserMetadata.put("calls_settings", new TableInfo.Column("calls_settings", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUserMetadata = EventLogger.putAndCreateSet(columnsUserMetadata, "complain_action",
                        new TableInfo.Column("complain_action", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesUserMetadata = new HashSet<>(0);
                TableInfo infoUserMetadata = new TableInfo("user_metadata", columnsUserMetadata, foreignKeysUserMetadata, indicesUserMetadata);
                TableInfo existingUserMetadata = TableInfo.read(db, "user_metadata");
                if (!infoUserMetadata.equals(existingUserMetadata)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("user_metadata(com.yandex.messaging.internal.storage.users.UserMetadataEntity).\n Expected:\n",
                            infoUserMetadata, "\n Found:\n", existingUserMetadata));
                }
                // bucket_version keeps one NOT NULL version per bucket_name.
                HashMap<String, TableInfo.Column> columnsBucketVersion = new HashMap<>(2);
                columnsBucketVersion.put("bucket_name", new TableInfo.Column("bucket_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysBucketVersion = EventLogger.putAndCreateSet(columnsBucketVersion, "version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesBucketVersion = new HashSet<>(0);
                TableInfo infoBucketVersion = new TableInfo("bucket_version", columnsBucketVersion, foreignKeysBucketVersion, indicesBucketVersion);
                TableInfo existingBucketVersion = TableInfo.read(db, "bucket_version");
                if (!infoBucketVersion.equals(existingBucketVersion)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("bucket_version(com.yandex.messaging.internal.storage.bucket.BucketVersionEntity).\n Expected:\n",
                            infoBucketVersion, "\n Found:\n", existingBucketVersion));
                }
                // remote_contacts has five columns. Both of its unique indexes cover NOT NULL
                // columns, so, unlike the unique indexes on nullable columns elsewhere, every row
                // takes part in them.
                HashMap<String, TableInfo.Column> columnsRemoteContacts = new HashMap<>(5);
                columnsRemoteContacts.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsRemoteContacts.put("remotes_user_id", new TableInfo.Column("remotes_user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsRemoteContacts.put("remotes_phone_id", new TableInfo.Column("remotes_phone_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsRemoteContacts.put("remotes_deleted", new TableInfo.Column("remotes_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysRemoteContacts = EventLogger.putAndCreateSet(columnsRemoteContacts, "remotes_contact_name",
                        new TableInfo.Column("remotes_contact_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // Two unique single-column indexes: a given remotes_user_id can appear in one row
                // only, and so can a given remotes_phone_id.
                HashSet<TableInfo.Index> indicesRemoteContacts = new HashSet<>(2);
                indicesRemoteContacts.add(new TableInfo.Index("remotes_user_id_index", true, Arrays.asList(new String[]{"remotes_user_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                indicesRemoteContacts.add(new TableInfo.Index("remotes_phone_id_index", true,
                        Arrays.asList(new String[]{"remotes_phone_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoRemoteContacts = new TableInfo("remote_contacts", columnsRemoteContacts, foreignKeysRemoteContacts, indicesRemoteContacts);
                TableInfo existingRemoteContacts = TableInfo.read(db, "remote_contacts");
                if (!infoRemoteContacts.equals(existingRemoteContacts)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("remote_contacts(com.yandex.messaging.internal.storage.contacts.RemoteContactEntity).\n Expected:\n",
                            infoRemoteContacts, "\n Found:\n", existingRemoteContacts));
                }
                // chat_preferences is keyed by chat_id, with the two NOT NULL integer columns
                // not_spam and approved_by_me.
                HashMap<String, TableInfo.Column> columnsChatPreferences = new HashMap<>(3);
                columnsChatPreferences.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatPreferences.put("not_spam", new TableInfo.Column("not_spam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatPreferences = EventLogger.putAndCreateSet(columnsChatPreferences, "approved_by_me",
                        new TableInfo.Column("approved_by_me", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesChatPreferences = new HashSet<>(0);
                TableInfo infoChatPreferences = new TableInfo("chat_preferences", columnsChatPreferences, foreignKeysChatPreferences, indicesChatPreferences);
                TableInfo existingChatPreferences = TableInfo.read(db, "chat_preferences");
                if (!infoChatPreferences.equals(existingChatPreferences)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chat_preferences(com.yandex.messaging.internal.storage.persistent.ChatPreferencesEntity).\n Expected:\n",
                            infoChatPreferences, "\n Found:\n", existingChatPreferences));
                }
                // message_moderation_user_choice is keyed by (chat_id, message_timestamp) at
                // positions 1 and 2, so each message of a chat holds one choice.
                HashMap<String, TableInfo.Column> columnsMessageModerationUserChoice = new HashMap<>(3);
                columnsMessageModerationUserChoice.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessageModerationUserChoice.put("message_timestamp", new TableInfo.Column("message_timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysMessageModerationUserChoice = EventLogger.putAndCreateSet(columnsMessageModerationUserChoice, "choice", new TableInfo.Column("choice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesMessageModerationUserChoice = new HashSet<>(0);
                TableInfo infoMessageModerationUserChoice = new TableInfo("message_moderation_user_choice", columnsMessageModerationUserChoice, foreignKeysMessageModerationUserChoice, indicesMessageModerationUserChoice);
                TableInfo existingMessageModerationUserChoice = TableInfo.read(db, "message_moderation_user_choice");
                if (!infoMessageModerationUserChoice.equals(existingMessageModerationUserChoice)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("message_moderation_user_choice(com.yandex.messaging.internal.storage.persistent.MessageModerationUserChoiceEntity).\n Expected:\n",
                            infoMessageModerationUserChoice, "\n Found:\n", existingMessageModerationUserChoice));
                }
                // persistent_queue: order_value is the AUTOINCREMENT key, and prefix, key and the
                // BLOB value are all NOT NULL.
                HashMap<String, TableInfo.Column> columnsPersistentQueue = new HashMap<>(4);
                columnsPersistentQueue.put("order_value", new TableInfo.Column("order_value", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersistentQueue.put("prefix", new TableInfo.Column("prefix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersistentQueue.put("key", new TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPersistentQueue = EventLogger.putAndCreateSet(columnsPersistentQueue, "value", new TableInfo.Column("value", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // The unique (prefix, key) index allows one entry per prefix and key. Inserting
                // ("a", "k") twice conflicts, while ("a", "k") and ("b", "k") coexist.
                HashSet<TableInfo.Index> indicesPersistentQueue = new HashSet<>(1);
                indicesPersistentQueue.add(new TableInfo.Index("index_persistent_queue_prefix_key", true,
                        Arrays.asList(new String[]{"prefix", "key"}), Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo infoPersistentQueue = new TableInfo("persistent_queue", columnsPersistentQueue, foreignKeysPersistentQueue, indicesPersistentQueue);
                TableInfo existingPersistentQueue = TableInfo.read(db, "persistent_queue");
                if (!infoPersistentQueue.equals(existingPersistentQueue)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("persistent_queue(com.yandex.messaging.internal.storage.persistentqueue.PersistentQueueEntity).\n Expected:\n",
                            infoPersistentQueue, "\n Found:\n", existingPersistentQueue));
                }
                // sticker_user_packs has the same two-column shape as user_sticker_packs, under
                // its own column names.
                HashMap<String, TableInfo.Column> columnsStickerUserPacks = new HashMap<>(2);
                columnsStickerUserPacks.put("sticker_user_pack_order",
                        new TableInfo.Column("sticker_user_pack_order", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysStickerUserPacks = EventLogger.putAndCreateSet(columnsStickerUserPacks, "sticker_user_pack_id",
                        new TableInfo.Column("sticker_user_pack_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesStickerUserPacks = new HashSet<>(1);
                indicesStickerUserPacks.add(new TableInfo.Index("index_sticker_user_packs_sticker_user_pack_id", true,
                        Arrays.asList(new String[]{"sticker_user_pack_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoStickerUserPacks = new TableInfo("sticker_user_packs", columnsStickerUserPacks, foreignKeysStickerUserPacks, indicesStickerUserPacks);
                TableInfo existingStickerUserPacks = TableInfo.read(db, "sticker_user_packs");
                if (!infoStickerUserPacks.equals(existingStickerUserPacks)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("sticker_user_packs(com.yandex.messaging.internal.storage.stickers.StickerUserPackEntity).\n Expected:\n",
                            infoStickerUserPacks, "\n Found:\n", existingStickerUserPacks));
                }
                // sticker_list is keyed by (sticker_id, sticker_pack_id), so the same sticker may
                // appear in several packs but only once in each.
                HashMap<String, TableInfo.Column> columnsStickerList = new HashMap<>(6);
                columnsStickerList.put("sticker_id", new TableInfo.Column("sticker_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerList.put("sticker_pack_id", new TableInfo.Column("sticker_pack_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerList.put("sticker_original_pack_id",
                        new TableInfo.Column("sticker_original_pack_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // sticker_text is nullable and declared with COLLATE UNICODE. As with shown_name,
                // the collation is not part of the expected Column.
                columnsStickerList.put("sticker_text", new TableInfo.Column("sticker_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerList.put("sticker_position", new TableInfo.Column("sticker_position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysStickerList = EventLogger.putAndCreateSet(columnsStickerList, "sticker_added_timestamp",
                        new TableInfo.Column("sticker_added_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesStickerList = new HashSet<>(0);
                TableInfo infoStickerList = new TableInfo("sticker_list", columnsStickerList, foreignKeysStickerList, indicesStickerList);
                TableInfo existingStickerList = TableInfo.read(db, "sticker_list");
                if (!infoStickerList.equals(existingStickerList)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("sticker_list(com.yandex.messaging.internal.storage.stickers.StickerEntity).\n Expected:\n",
                            infoStickerList, "\n Found:\n", existingStickerList));
                }
                // sticker_pack_list is keyed by the nullable row_id. sticker_pack_id is NOT NULL
                // but has no unique index, so nothing in the schema stops two rows with the same
                // pack id.
                HashMap<String, TableInfo.Column> columnsStickerPackList = new HashMap<>(6);
                columnsStickerPackList.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPackList.put("sticker_pack_id", new TableInfo.Column("sticker_pack_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPackList.put("sticker_pack_cover_id", new TableInfo.Column("sticker_pack_cover_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPackList.put("sticker_pack_title", new TableInfo.Column("sticker_pack_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPackList.put("sticker_pack_description",
                        new TableInfo.Column("sticker_pack_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysStickerPackList = EventLogger.putAndCreateSet(columnsStickerPackList, "is_local_pack",
                        new TableInfo.Column("is_local_pack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesStickerPackList = new HashSet<>(0);
                TableInfo infoStickerPackList = new TableInfo("sticker_pack_list", columnsStickerPackList, foreignKeysStickerPackList, indicesStickerPackList);
                TableInfo existingStickerPackList = TableInfo.read(db, "sticker_pack_list");
                if (!infoStickerPackList.equals(existingStickerPackList)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("sticker_pack_list(com.yandex.messaging.internal.storage.stickers.StickerPackEntity).\n Expected:\n",
                            infoStickerPackList, "\n Found:\n", existingStickerPackList));
                }
                // sticker_panel_sticker_view has seven columns keyed by sticker_item_position.
                // sticker_header, sticker_text and sticker_id may be NULL.
                HashMap<String, TableInfo.Column> columnsStickerPanelStickerView = new HashMap<>(7);
                columnsStickerPanelStickerView.put("sticker_item_position", new TableInfo.Column("sticker_item_position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelStickerView.put("sticker_pack_id", new TableInfo.Column("sticker_pack_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelStickerView.put("sticker_original_pack_id",
                        new TableInfo.Column("sticker_original_pack_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelStickerView.put("sticker_pack_position", new TableInfo.Column("sticker_pack_position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelStickerView.put("sticker_header", new TableInfo.Column("sticker_header", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelStickerView.put("sticker_text", new TableInfo.Column("sticker_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysStickerPanelStickerView = EventLogger.putAndCreateSet(columnsStickerPanelStickerView, "sticker_id", new TableInfo.Column("sticker_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        0);
                HashSet<TableInfo.Index> indicesStickerPanelStickerView = new HashSet<>(0);
                TableInfo infoStickerPanelStickerView = new TableInfo("sticker_panel_sticker_view", columnsStickerPanelStickerView, foreignKeysStickerPanelStickerView, indicesStickerPanelStickerView);
                TableInfo existingStickerPanelStickerView = TableInfo.read(db, "sticker_panel_sticker_view");
                if (!infoStickerPanelStickerView.equals(existingStickerPanelStickerView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("sticker_panel_sticker_view(com.yandex.messaging.internal.storage.stickers.StickerViewEntity).\n Expected:\n",
                            infoStickerPanelStickerView, "\n Found:\n", existingStickerPanelStickerView));
                }
                // sticker_panel_pack_view has six columns. sticker_pack_cover_id is NOT NULL here,
                // while the column of the same name in sticker_pack_list is nullable.
                HashMap<String, TableInfo.Column> columnsStickerPanelPackView = new HashMap<>(6);
                columnsStickerPanelPackView.put("sticker_item_position", new TableInfo.Column("sticker_item_position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelPackView.put("sticker_pack_cover_id", new TableInfo.Column("sticker_pack_cover_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelPackView.put("sticker_pack_title", new TableInfo.Column("sticker_pack_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelPackView.put("sticker_pack_id", new TableInfo.Column("sticker_pack_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsStickerPanelPackView.put("sticker_pack_description",
                        new TableInfo.Column("sticker_pack_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysStickerPanelPackView = EventLogger.putAndCreateSet(columnsStickerPanelPackView, "sticker_item_position_in_panel",
                        new TableInfo.Column("sticker_item_position_in_panel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesStickerPanelPackView = new HashSet<>(0);
                TableInfo infoStickerPanelPackView = new TableInfo("sticker_panel_pack_view", columnsStickerPanelPackView, foreignKeysStickerPanelPackView, indicesStickerPanelPackView);
                TableInfo existingStickerPanelPackView = TableInfo.read(db, "sticker_panel_pack_view");
                if (!infoStickerPanelPackView.equals(existingStickerPanelPackView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("sticker_panel_pack_view(com.yandex.messaging.internal.storage.stickers.StickerPackViewEntity).\n Expected:\n",
                            infoStickerPanelPackView, "\n Found:\n", existingStickerPanelPackView));
                }
                // user_roles keeps one row per chat_internal_id, with NOT NULL version, role and
                // rights.
                HashMap<String, TableInfo.Column> columnsUserRoles = new HashMap<>(4);
                columnsUserRoles.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserRoles.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserRoles.put("role", new TableInfo.Column("role", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUserRoles = EventLogger.putAndCreateSet(columnsUserRoles, "rights", new TableInfo.Column("rights", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesUserRoles = new HashSet<>(0);
                TableInfo infoUserRoles = new TableInfo("user_roles", columnsUserRoles, foreignKeysUserRoles, indicesUserRoles);
                TableInfo existingUserRoles = TableInfo.read(db, "user_roles");
                if (!infoUserRoles.equals(existingUserRoles)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("user_roles(com.yandex.messaging.internal.storage.chats.ChatRoleEntity).\n Expected:\n",
                            infoUserRoles, "\n Found:\n", existingUserRoles));
                }
                // chat_notifications keeps one NOT NULL last_shown_message_timestamp per chat.
                HashMap<String, TableInfo.Column> columnsChatNotifications = new HashMap<>(2);
                columnsChatNotifications.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatNotifications = EventLogger.putAndCreateSet(columnsChatNotifications, "last_shown_message_timestamp",
                        new TableInfo.Column("last_shown_message_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesChatNotifications = new HashSet<>(0);
                TableInfo infoChatNotifications = new TableInfo("chat_notifications", columnsChatNotifications, foreignKeysChatNotifications, indicesChatNotifications);
                TableInfo existingChatNotifications = TableInfo.read(db, "chat_notifications");
                if (!infoChatNotifications.equals(existingChatNotifications)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chat_notifications(com.yandex.messaging.internal.storage.chats.ChatNotificationsEntity).\n Expected:\n",
                            infoChatNotifications, "\n Found:\n", existingChatNotifications));
                }
                // local_contacts has ten columns keyed by the TEXT locals_upload_id. locals_sid,
                // locals_display_name and locals_phone_id are the nullable ones.
                HashMap<String, TableInfo.Column> columnsLocalContacts = new HashMap<>(10);
                columnsLocalContacts.put("locals_upload_id", new TableInfo.Column("locals_upload_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_system_id", new TableInfo.Column("locals_system_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_sid", new TableInfo.Column("locals_sid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_display_name", new TableInfo.Column("locals_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_phone", new TableInfo.Column("locals_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_phone_id", new TableInfo.Column("locals_phone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_last_time_contacted",
                        new TableInfo.Column("locals_last_time_contacted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_dirty", new TableInfo.Column("locals_dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsLocalContacts.put("locals_deleted", new TableInfo.Column("locals_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysLocalContacts = EventLogger.putAndCreateSet(columnsLocalContacts, "locals_lookup_id",
                        new TableInfo.Column("locals_lookup_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // Two indexes: plain on locals_phone_id, unique on locals_sid.
                HashSet<TableInfo.Index> indicesLocalContacts = new HashSet<>(2);
                indicesLocalContacts.add(new TableInfo.Index("idx_local_contacts_phone_id", false,
                        Arrays.asList(new String[]{"locals_phone_id"}), Arrays.asList(new String[]{"ASC"})));
                indicesLocalContacts.add(new TableInfo.Index("idx_local_contacts_sid", true, Arrays.asList(new String[]{"locals_sid"}),
                        Arrays.asList(new String[]{"ASC"})));
                TableInfo infoLocalContacts = new TableInfo("local_contacts", columnsLocalContacts, foreignKeysLocalContacts, indicesLocalContacts);
                TableInfo existingLocalContacts = TableInfo.read(db, "local_contacts");
                if (!infoLocalContacts.equals(existingLocalContacts)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("local_contacts(com.yandex.messaging.internal.storage.contacts.LocalContactEntity).\n Expected:\n",
                            infoLocalContacts, "\n Found:\n", existingLocalContacts));
                }
                // pending_message_to_chat_request has 16 columns, with message_order as the
                // AUTOINCREMENT key at position 1. Its seven nullable TEXT columns are the
                // attachment, voice file, payload, mentioned guids and forwards columns.
                HashMap<String, TableInfo.Column> columnsPendingMessageToChatRequest = new HashMap<>(16);
                columnsPendingMessageToChatRequest.put("message_order", new TableInfo.Column("message_order", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_chat_request_id",
                        new TableInfo.Column("message_chat_request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_internal_id", new TableInfo.Column("message_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_time", new TableInfo.Column("message_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_data", new TableInfo.Column("message_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_attachment_uri", new TableInfo.Column("message_attachment_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_attachment_uris",
                        new TableInfo.Column("message_attachment_uris", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_existing_attachments",
                        new TableInfo.Column("message_existing_attachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_voice_file_uri", new TableInfo.Column("message_voice_file_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_payload", new TableInfo.Column("message_payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_mentioned_guids",
                        new TableInfo.Column("message_mentioned_guids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_is_paused", new TableInfo.Column("message_is_paused", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("chat_source", new TableInfo.Column("chat_source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingMessageToChatRequest.put("message_forwards", new TableInfo.Column("message_forwards", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPendingMessageToChatRequest = EventLogger.putAndCreateSet(columnsPendingMessageToChatRequest, "is_starred", new TableInfo.Column("is_starred", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY),
                        0);
                // No index is declared on this table, so the set is empty.
                HashSet<TableInfo.Index> indicesPendingMessageToChatRequest = new HashSet<>(0);
                TableInfo infoPendingMessageToChatRequest = new TableInfo("pending_message_to_chat_request", columnsPendingMessageToChatRequest, foreignKeysPendingMessageToChatRequest, indicesPendingMessageToChatRequest);
                TableInfo existingPendingMessageToChatRequest = TableInfo.read(db, "pending_message_to_chat_request");
                if (!infoPendingMessageToChatRequest.equals(existingPendingMessageToChatRequest)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("pending_message_to_chat_request(com.yandex.messaging.internal.storage.pending.PendingMessageEntity).\n Expected:\n",
                            infoPendingMessageToChatRequest, "\n Found:\n", existingPendingMessageToChatRequest));
                }
                // pending_chat_requests is keyed by chat_request_id, with the request stored as
                // NOT NULL TEXT in chat_request_json.
                HashMap<String, TableInfo.Column> columnsPendingChatRequests = new HashMap<>(2);
                columnsPendingChatRequests.put("chat_request_id", new TableInfo.Column("chat_request_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPendingChatRequests = EventLogger.putAndCreateSet(columnsPendingChatRequests, "chat_request_json",
                        new TableInfo.Column("chat_request_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesPendingChatRequests = new HashSet<>(0);
                TableInfo infoPendingChatRequests = new TableInfo("pending_chat_requests", columnsPendingChatRequests, foreignKeysPendingChatRequests, indicesPendingChatRequests);
                TableInfo existingPendingChatRequests = TableInfo.read(db, "pending_chat_requests");
                if (!infoPendingChatRequests.equals(existingPendingChatRequests)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("pending_chat_requests(com.yandex.messaging.internal.storage.pending.PendingChatRequestEntity).\n Expected:\n",
                            infoPendingChatRequests, "\n Found:\n", existingPendingChatRequests));
                }
                // last_message_view is keyed by the integer unique_marker and holds one chat_id
                // per marker.
                HashMap<String, TableInfo.Column> columnsLastMessageView = new HashMap<>(2);
                columnsLastMessageView.put("unique_marker", new TableInfo.Column("unique_marker", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysLastMessageView = EventLogger.putAndCreateSet(columnsLastMessageView, "chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesLastMessageView = new HashSet<>(0);
                TableInfo infoLastMessageView = new TableInfo("last_message_view", columnsLastMessageView, foreignKeysLastMessageView, indicesLastMessageView);
                TableInfo existingLastMessageView = TableInfo.read(db, "last_message_view");
                if (!infoLastMessageView.equals(existingLastMessageView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("last_message_view(com.yandex.messaging.internal.storage.messages.LastMessageViewEntity).\n Expected:\n",
                            infoLastMessageView, "\n Found:\n", existingLastMessageView));
                }
                // cache_timeline_versions keeps one timeline_version per chat_internal_id. The
                // table is cleared, dropped and validated like the others, and
                // CacheTimelineVersionsDao is listed in getRequiredTypeConverters().
                HashMap<String, TableInfo.Column> columnsCacheTimelineVersions = new HashMap<>(2);
                columnsCacheTimelineVersions.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysCacheTimelineVersions = EventLogger.putAndCreateSet(columnsCacheTimelineVersions, "timeline_version",
                        new TableInfo.Column("timeline_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesCacheTimelineVersions = new HashSet<>(0);
                TableInfo infoCacheTimelineVersions = new TableInfo("cache_timeline_versions", columnsCacheTimelineVersions, foreignKeysCacheTimelineVersions, indicesCacheTimelineVersions);
                TableInfo existingCacheTimelineVersions = TableInfo.read(db, "cache_timeline_versions");
                if (!infoCacheTimelineVersions.equals(existingCacheTimelineVersions)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("cache_timeline_versions(com.yandex.messaging.internal.storage.versions.CacheTimelineVersionsEntity).\n Expected:\n",
                            infoCacheTimelineVersions, "\n Found:\n", existingCacheTimelineVersions));
                }
                // chat_muting is keyed by chat_id, and version is its only nullable column.
                HashMap<String, TableInfo.Column> columnsChatMuting = new HashMap<>(4);
                columnsChatMuting.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatMuting.put("mute", new TableInfo.Column("mute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsChatMuting.put("mute_mentions", new TableInfo.Column("mute_mentions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatMuting = EventLogger.putAndCreateSet(columnsChatMuting, "version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // chat_muting_chat_id is plain and covers chat_id, the column that is already the
                // primary key.
                HashSet<TableInfo.Index> indicesChatMuting = new HashSet<>(1);
                indicesChatMuting.add(new TableInfo.Index("chat_muting_chat_id", false, Arrays.asList(new String[]{"chat_id"}),
                        Arrays.asList(new String[]{"ASC"})));
                TableInfo infoChatMuting = new TableInfo("chat_muting", columnsChatMuting, foreignKeysChatMuting, indicesChatMuting);
                TableInfo existingChatMuting = TableInfo.read(db, "chat_muting");
                if (!infoChatMuting.equals(existingChatMuting)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chat_muting(com.yandex.messaging.internal.storage.bucket.ChatMutingsEntity).\n Expected:\n",
                            infoChatMuting, "\n Found:\n", existingChatMuting));
                }
                // cache_chat_edit_history_timestamps holds a chat key plus two NOT NULL
                // timestamps, one for the server and one for the client.
                HashMap<String, TableInfo.Column> columnsCacheChatEditHistoryTimestamps = new HashMap<>(3);
                columnsCacheChatEditHistoryTimestamps.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsCacheChatEditHistoryTimestamps.put("edit_history_server_max_timestamp",
                        new TableInfo.Column("edit_history_server_max_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysCacheChatEditHistoryTimestamps = EventLogger.putAndCreateSet(columnsCacheChatEditHistoryTimestamps, "edit_history_client_max_timestamp",
                        new TableInfo.Column("edit_history_client_max_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesCacheChatEditHistoryTimestamps = new HashSet<>(0);
                TableInfo infoCacheChatEditHistoryTimestamps = new TableInfo("cache_chat_edit_history_timestamps", columnsCacheChatEditHistoryTimestamps, foreignKeysCacheChatEditHistoryTimestamps, indicesCacheChatEditHistoryTimestamps);
                TableInfo existingCacheChatEditHistoryTimestamps = TableInfo.read(db, "cache_chat_edit_history_timestamps");
                if (!infoCacheChatEditHistoryTimestamps.equals(existingCacheChatEditHistoryTimestamps)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("cache_chat_edit_history_timestamps(com.yandex.messaging.internal.storage.chats.ChatEditHistoryTimestampsEntity).\n Expected:\n",
                            infoCacheChatEditHistoryTimestamps, "\n Found:\n", existingCacheChatEditHistoryTimestamps));
                }
                // hidden_namespaces has a single column, so the map holds one entry. That entry,
                // added through putAndCreateSet, is the key at position 1.
                HashMap<String, TableInfo.Column> columnsHiddenNamespaces = new HashMap<>(1);
                HashSet foreignKeysHiddenNamespaces = EventLogger.putAndCreateSet(columnsHiddenNamespaces, "namespace", new TableInfo.Column("namespace", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                        0);
                HashSet<TableInfo.Index> indicesHiddenNamespaces = new HashSet<>(0);
                TableInfo infoHiddenNamespaces = new TableInfo("hidden_namespaces", columnsHiddenNamespaces, foreignKeysHiddenNamespaces, indicesHiddenNamespaces);
                TableInfo existingHiddenNamespaces = TableInfo.read(db, "hidden_namespaces");
                if (!infoHiddenNamespaces.equals(existingHiddenNamespaces)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("hidden_namespaces(com.yandex.messaging.internal.storage.namespaces.HiddenNamespacesEntity).\n Expected:\n",
                            infoHiddenNamespaces, "\n Found:\n", existingHiddenNamespaces));
                }
                // no_phone_namespaces has the same one-column shape as hidden_namespaces.
                HashMap<String, TableInfo.Column> columnsNoPhoneNamespaces = new HashMap<>(1);
                HashSet foreignKeysNoPhoneNamespaces = EventLogger.putAndCreateSet(columnsNoPhoneNamespaces, "namespace", new TableInfo.Column("namespace", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                        0);
                HashSet<TableInfo.Index> indicesNoPhoneNamespaces = new HashSet<>(0);
                TableInfo infoNoPhoneNamespaces = new TableInfo("no_phone_namespaces", columnsNoPhoneNamespaces, foreignKeysNoPhoneNamespaces, indicesNoPhoneNamespaces);
                TableInfo existingNoPhoneNamespaces = TableInfo.read(db, "no_phone_namespaces");
                if (!infoNoPhoneNamespaces.equals(existingNoPhoneNamespaces)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("no_phone_namespaces(com.yandex.messaging.internal.storage.namespaces.NoPhoneNamespacesEntity).\n Expected:\n",
                            infoNoPhoneNamespaces, "\n Found:\n", existingNoPhoneNamespaces));
                }
                // stable_chat_internal_id is keyed by a TEXT id mapped to a NOT NULL internal_id.
                HashMap<String, TableInfo.Column> columnsStableChatInternalId = new HashMap<>(2);
                columnsStableChatInternalId.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysStableChatInternalId = EventLogger.putAndCreateSet(columnsStableChatInternalId, "internal_id",
                        new TableInfo.Column("internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesStableChatInternalId = new HashSet<>(0);
                TableInfo infoStableChatInternalId = new TableInfo("stable_chat_internal_id", columnsStableChatInternalId, foreignKeysStableChatInternalId, indicesStableChatInternalId);
                TableInfo existingStableChatInternalId = TableInfo.read(db, "stable_chat_internal_id");
                if (!infoStableChatInternalId.equals(existingStableChatInternalId)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("stable_chat_internal_id(com.yandex.messaging.internal.storage.internalid.StableChatInternalIdEntity).\n Expected:\n",
                            infoStableChatInternalId, "\n Found:\n", existingStableChatInternalId));
                }
                // internal_id has the nullable row_id key and a NOT NULL next_internal_id.
                HashMap<String, TableInfo.Column> columnsInternalId = new HashMap<>(2);
                columnsInternalId.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysInternalId = EventLogger.putAndCreateSet(columnsInternalId, "next_internal_id",
                        new TableInfo.Column("next_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesInternalId = new HashSet<>(0);
                TableInfo infoInternalId = new TableInfo("internal_id", columnsInternalId, foreignKeysInternalId, indicesInternalId);
                TableInfo existingInternalId = TableInfo.read(db, "internal_id");
                if (!infoInternalId.equals(existingInternalId)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("internal_id(com.yandex.messaging.internal.storage.internalid.InternalIdEntity).\n Expected:\n",
                            infoInternalId, "\n Found:\n", existingInternalId));
                }
                // pending_poll_votes is keyed by message_timestamp alone.
                // forward_message_timestamp and forward_chat_id are its nullable columns.
                HashMap<String, TableInfo.Column> columnsPendingPollVotes = new HashMap<>(6);
                columnsPendingPollVotes.put("message_timestamp", new TableInfo.Column("message_timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingPollVotes.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingPollVotes.put("choices", new TableInfo.Column("choices", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingPollVotes.put("operation_type", new TableInfo.Column("operation_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPendingPollVotes.put("forward_message_timestamp",
                        new TableInfo.Column("forward_message_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPendingPollVotes = EventLogger.putAndCreateSet(columnsPendingPollVotes, "forward_chat_id",
                        new TableInfo.Column("forward_chat_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesPendingPollVotes = new HashSet<>(1);
                indicesPendingPollVotes.add(new TableInfo.Index("message_timestamp_chat_id_unique", true,
                        Arrays.asList(new String[]{"message_timestamp", "chat_id"}),
                        Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo infoPendingPollVotes = new TableInfo("pending_poll_votes", columnsPendingPollVotes, foreignKeysPendingPollVotes, indicesPendingPollVotes);
                TableInfo existingPendingPollVotes = TableInfo.read(db, "pending_poll_votes");
                if (!infoPendingPollVotes.equals(existingPendingPollVotes)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("pending_poll_votes(com.yandex.messaging.internal.storage.poll.PendingPollVoteEntity).\n Expected:\n",
                            infoPendingPollVotes, "\n Found:\n", existingPendingPollVotes));
                }
                // personal_mentions.row_id is AUTOINCREMENT and NOT NULL, so it is expected true
                // at position 1, unlike the nullable row_id keys elsewhere.
                HashMap<String, TableInfo.Column> columnsPersonalMentions = new HashMap<>(4);
                columnsPersonalMentions.put("row_id", new TableInfo.Column("row_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalMentions.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsPersonalMentions.put("message_timestamp", new TableInfo.Column("message_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysPersonalMentions = EventLogger.putAndCreateSet(columnsPersonalMentions, "is_thread", new TableInfo.Column("is_thread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        0);
                // Two indexes: unique (chat_id, message_timestamp), so a message is recorded at
                // most once, and plain on is_thread.
                HashSet<TableInfo.Index> indicesPersonalMentions = new HashSet<>(2);
                indicesPersonalMentions.add(new TableInfo.Index("chat_id_message_timestamp_unique", true,
                        Arrays.asList(new String[]{"chat_id", "message_timestamp"}),
                        Arrays.asList(new String[]{"ASC", "ASC"})));
                indicesPersonalMentions.add(new TableInfo.Index("chat_id_is_thread", false, Arrays.asList(new String[]{"is_thread"}),
                        Arrays.asList(new String[]{"ASC"})));
                TableInfo infoPersonalMentions = new TableInfo("personal_mentions", columnsPersonalMentions, foreignKeysPersonalMentions, indicesPersonalMentions);
                TableInfo existingPersonalMentions = TableInfo.read(db, "personal_mentions");
                if (!infoPersonalMentions.equals(existingPersonalMentions)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("personal_mentions(com.yandex.messaging.internal.storage.personal.PersonalMentionsEntity).\n Expected:\n",
                            infoPersonalMentions, "\n Found:\n", existingPersonalMentions));
                }
                // organizations has four NOT NULL columns keyed by organization_id.
                HashMap<String, TableInfo.Column> columnsOrganizations = new HashMap<>(4);
                columnsOrganizations.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsOrganizations.put("organization_name", new TableInfo.Column("organization_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsOrganizations.put("registration_status", new TableInfo.Column("registration_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysOrganizations = EventLogger.putAndCreateSet(columnsOrganizations, "is_public", new TableInfo.Column("is_public", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        0);
                HashSet<TableInfo.Index> indicesOrganizations = new HashSet<>(0);
                TableInfo infoOrganizations = new TableInfo("organizations", columnsOrganizations, foreignKeysOrganizations, indicesOrganizations);
                TableInfo existingOrganizations = TableInfo.read(db, "organizations");
                if (!infoOrganizations.equals(existingOrganizations)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("organizations(com.yandex.messaging.internal.storage.personal.PersonalOrganizationEntity).\n Expected:\n",
                            infoOrganizations, "\n Found:\n", existingOrganizations));
                }
                // user_employee is keyed by (user_id, organization_id), so a user has one row per
                // organization. department_name and position may be NULL.
                HashMap<String, TableInfo.Column> columnsUserEmployee = new HashMap<>(4);
                columnsUserEmployee.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserEmployee.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserEmployee.put("department_name", new TableInfo.Column("department_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUserEmployee = EventLogger.putAndCreateSet(columnsUserEmployee, "position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesUserEmployee = new HashSet<>(1);
                indicesUserEmployee.add(new TableInfo.Index("index_user_employee_organization_id", false,
                        Arrays.asList(new String[]{"organization_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoUserEmployee = new TableInfo("user_employee", columnsUserEmployee, foreignKeysUserEmployee, indicesUserEmployee);
                TableInfo existingUserEmployee = TableInfo.read(db, "user_employee");
                if (!infoUserEmployee.equals(existingUserEmployee)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("user_employee(com.yandex.messaging.internal.storage.users.UserEmployeeEntity).\n Expected:\n",
                            infoUserEmployee, "\n Found:\n", existingUserEmployee));
                }
                // chat_organization_cross_ref uses both of its columns as the key.
                // organization_id, the second key column, is the one passed to putAndCreateSet
                // with position 2.
                HashMap<String, TableInfo.Column> columnsChatOrganizationCrossRef = new HashMap<>(2);
                columnsChatOrganizationCrossRef.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatOrganizationCrossRef = EventLogger.putAndCreateSet(columnsChatOrganizationCrossRef, "organization_id",
                        new TableInfo.Column("organization_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesChatOrganizationCrossRef = new HashSet<>(1);
                indicesChatOrganizationCrossRef.add(new TableInfo.Index("index_chat_organization_cross_ref_organization_id", false,
                        Arrays.asList(new String[]{"organization_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoChatOrganizationCrossRef = new TableInfo("chat_organization_cross_ref", columnsChatOrganizationCrossRef, foreignKeysChatOrganizationCrossRef, indicesChatOrganizationCrossRef);
                TableInfo existingChatOrganizationCrossRef = TableInfo.read(db, "chat_organization_cross_ref");
                if (!infoChatOrganizationCrossRef.equals(existingChatOrganizationCrossRef)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chat_organization_cross_ref(com.yandex.messaging.internal.storage.chats.ChatOrganizationCrossRefEntity).\n Expected:\n",
                            infoChatOrganizationCrossRef, "\n Found:\n", existingChatOrganizationCrossRef));
                }
                // user_contact_table has the nullable row_id key and four NOT NULL columns. The
                // (user_id, organization_id) index is plain, so a user may have many type and
                // value rows within one organization.
                HashMap<String, TableInfo.Column> columnsUserContactTable = new HashMap<>(5);
                columnsUserContactTable.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserContactTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserContactTable.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsUserContactTable.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysUserContactTable = EventLogger.putAndCreateSet(columnsUserContactTable, "value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesUserContactTable = new HashSet<>(1);
                indicesUserContactTable.add(new TableInfo.Index("index_user_contact_table_user_id_organization_id", false,
                        Arrays.asList(new String[]{"user_id", "organization_id"}),
                        Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo infoUserContactTable = new TableInfo("user_contact_table", columnsUserContactTable, foreignKeysUserContactTable, indicesUserContactTable);
                TableInfo existingUserContactTable = TableInfo.read(db, "user_contact_table");
                if (!infoUserContactTable.equals(existingUserContactTable)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("user_contact_table(com.yandex.messaging.internal.storage.users.UserContactEntity).\n Expected:\n",
                            infoUserContactTable, "\n Found:\n", existingUserContactTable));
                }
                // threads_view has nine columns keyed by thread_internal_id, and first_unseen_row
                // is the only nullable one.
                HashMap<String, TableInfo.Column> columnsThreadsView = new HashMap<>(9);
                columnsThreadsView.put("thread_internal_id", new TableInfo.Column("thread_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsView.put("thread_id", new TableInfo.Column("thread_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsView.put("unseen", new TableInfo.Column("unseen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsView.put("first_unseen_row", new TableInfo.Column("first_unseen_row", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsView.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsView.put("is_member", new TableInfo.Column("is_member", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsView.put("sort_time", new TableInfo.Column("sort_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsView.put("parent_internal_id", new TableInfo.Column("parent_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysThreadsView = EventLogger.putAndCreateSet(columnsThreadsView, "parent_message_timestamp",
                        new TableInfo.Column("parent_message_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // Four indexes, as in chats_view: unique on the id, descending on sort_time, plain
                // on is_hidden, plus one over parent_internal_id and parent_message_timestamp.
                HashSet<TableInfo.Index> indicesThreadsView = new HashSet<>(4);
                indicesThreadsView.add(new TableInfo.Index("index_threads_view_thread_id", true,
                        Arrays.asList(new String[]{"thread_id"}), Arrays.asList(new String[]{"ASC"})));
                indicesThreadsView.add(new TableInfo.Index("index_threads_view_sort_time", false,
                        Arrays.asList(new String[]{"sort_time"}), Arrays.asList(new String[]{"DESC"})));
                indicesThreadsView.add(new TableInfo.Index("index_threads_view_is_hidden", false,
                        Arrays.asList(new String[]{"is_hidden"}), Arrays.asList(new String[]{"ASC"})));
                indicesThreadsView.add(new TableInfo.Index("index_threads_view_parent_internal_id_parent_message_timestamp", false,
                        Arrays.asList(new String[]{"parent_internal_id", "parent_message_timestamp"}),
                        Arrays.asList(new String[]{"ASC", "ASC"})));
                TableInfo infoThreadsView = new TableInfo("threads_view", columnsThreadsView, foreignKeysThreadsView, indicesThreadsView);
                TableInfo existingThreadsView = TableInfo.read(db, "threads_view");
                if (!infoThreadsView.equals(existingThreadsView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("threads_view(com.yandex.messaging.internal.storage.chats.ThreadViewEntity).\n Expected:\n",
                            infoThreadsView, "\n Found:\n", existingThreadsView));
                }
                // threads_messages_view has three columns. messages_view_history_id and
                // thread_internal_id are NOT NULL.
                HashMap<String, TableInfo.Column> columnsThreadsMessagesView = new HashMap<>(3);
                // The expected name is "rowid", the column as declared in createAllTables().
                columnsThreadsMessagesView.put("rowid", new TableInfo.Column("rowid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsThreadsMessagesView.put("messages_view_history_id",
                        new TableInfo.Column("messages_view_history_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysThreadsMessagesView = EventLogger.putAndCreateSet(columnsThreadsMessagesView, "thread_internal_id",
                        new TableInfo.Column("thread_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesThreadsMessagesView = new HashSet<>(1);
                indicesThreadsMessagesView.add(new TableInfo.Index("index_threads_messages_view_thread_internal_id", false,
                        Arrays.asList(new String[]{"thread_internal_id"}), Arrays.asList(new String[]{"ASC"})));
                TableInfo infoThreadsMessagesView = new TableInfo("threads_messages_view", columnsThreadsMessagesView, foreignKeysThreadsMessagesView, indicesThreadsMessagesView);
                TableInfo existingThreadsMessagesView = TableInfo.read(db, "threads_messages_view");
                if (!infoThreadsMessagesView.equals(existingThreadsMessagesView)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("threads_messages_view(com.yandex.messaging.internal.storage.chats.ThreadMessagesViewEntity).\n Expected:\n",
                            infoThreadsMessagesView, "\n Found:\n", existingThreadsMessagesView));
                }
                // message_translations has seven columns, and every column except row_id is NOT
                // NULL. The translation columns of messages_view, by contrast, may be NULL.
                HashMap<String, TableInfo.Column> columnsMessageTranslations = new HashMap<>(7);
                columnsMessageTranslations.put("row_id", new TableInfo.Column("row_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessageTranslations.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessageTranslations.put("message_history_id", new TableInfo.Column("message_history_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessageTranslations.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessageTranslations.put("original_lang", new TableInfo.Column("original_lang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columnsMessageTranslations.put("translated_lang", new TableInfo.Column("translated_lang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysMessageTranslations = EventLogger.putAndCreateSet(columnsMessageTranslations, "translated_text",
                        new TableInfo.Column("translated_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                // The index on (chat_internal_id, message_history_id, version) is plain, so
                // several rows may share all three values.
                HashSet<TableInfo.Index> indicesMessageTranslations = new HashSet<>(1);
                indicesMessageTranslations.add(new TableInfo.Index("index_message_translations_chat_internal_id_message_history_id_version",
                        false, Arrays.asList(new String[]{"chat_internal_id", "message_history_id", "version"}),
                        Arrays.asList(new String[]{"ASC", "ASC", "ASC"})));
                TableInfo infoMessageTranslations = new TableInfo("message_translations", columnsMessageTranslations, foreignKeysMessageTranslations, indicesMessageTranslations);
                TableInfo existingMessageTranslations = TableInfo.read(db, "message_translations");
                if (!infoMessageTranslations.equals(existingMessageTranslations)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("message_translations(com.yandex.messaging.internal.storage.translations.MessageTranslationsEntity).\n Expected:\n",
                            infoMessageTranslations, "\n Found:\n", existingMessageTranslations));
                }
                // chat_translations keeps one nullable translation_lang per chat.
                HashMap<String, TableInfo.Column> columnsChatTranslations = new HashMap<>(2);
                columnsChatTranslations.put("chat_internal_id", new TableInfo.Column("chat_internal_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatTranslations = EventLogger.putAndCreateSet(columnsChatTranslations, "translation_lang",
                        new TableInfo.Column("translation_lang", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesChatTranslations = new HashSet<>(0);
                TableInfo infoChatTranslations = new TableInfo("chat_translations", columnsChatTranslations, foreignKeysChatTranslations, indicesChatTranslations);
                TableInfo existingChatTranslations = TableInfo.read(db, "chat_translations");
                if (!infoChatTranslations.equals(existingChatTranslations)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chat_translations(com.yandex.messaging.internal.storage.translations.ChatTranslationsEntity).\n Expected:\n",
                            infoChatTranslations, "\n Found:\n", existingChatTranslations));
                }
                // chat_miniapp keeps one nullable miniapp_url per chat_id, with the same column
                // name and type as in chat_metadata.
                HashMap<String, TableInfo.Column> columnsChatMiniapp = new HashMap<>(2);
                columnsChatMiniapp.put("chat_id", new TableInfo.Column("chat_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                HashSet foreignKeysChatMiniapp = EventLogger.putAndCreateSet(columnsChatMiniapp, "miniapp_url",
                        new TableInfo.Column("miniapp_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0);
                HashSet<TableInfo.Index> indicesChatMiniapp = new HashSet<>(0);
                TableInfo infoChatMiniapp = new TableInfo("chat_miniapp", columnsChatMiniapp, foreignKeysChatMiniapp, indicesChatMiniapp);
                TableInfo existingChatMiniapp = TableInfo.read(db, "chat_miniapp");
                if (!infoChatMiniapp.equals(existingChatMiniapp)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            ViewCacheFactory.concat("chat_miniapp(com.yandex.messaging.internal.storage.ChatMiniappEntity).\n Expected:\n",
                            infoChatMiniapp, "\n Found:\n", existingChatMiniapp));
                }
                // Reached only when every table compared equal. A mismatch anywhere above returns
                // at the first failing table, so the message names that table alone and later
                // tables are not checked.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // onPostMigrate(db) does nothing.
            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {}

            // onPreMigrate(db) hands the database to DBUtil.dropFtsSyncTriggers and nothing else.
            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // RoomOpenHelper calls onPreMigrate before it applies migrations, so Room's FTS
                // sync triggers are removed first. None of the CREATE statements in
                // createAllTables() declares an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }
        }, "d17f51fa75eafcfeb5d923b0e4bd889c", "b1b9d2a5d7dede2af59db56469d6c7a3");
        // The builder starts from the context and takes the name. openHelper is attached before
        // build() is called, and the configured factory receives the result.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration helperConfiguration = builder.build();
        // The factory from the configuration, not a fixed class, decides which
        // SupportSQLiteOpenHelper is built. createAllTables() and dropAllTables() cast to
        // FrameworkSQLiteDatabase, so the factory has to produce databases of that kind.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    /**
     * Returns the UserStorageDaoImpl for this database, built on the first call. Later calls from
     * any thread return that same object through the unlocked read.
     */
    @Override
    public final UserStorageDao userStorageDao() {
        if (userStorageDao != null) {
            return userStorageDao;
        }
        synchronized (this) {
            if (userStorageDao == null) {
                userStorageDao = new UserStorageDaoImpl(this);
            }
            return userStorageDao;
        }
    }

    /**
     * The LastMessageDaoImpl is constructed while this object's monitor is held. Other threads
     * making a first call to any DAO accessor wait until this construction finishes.
     */
    @Override
    public final LastMessageDao lastMessageDao() {
        if (lastMessageDao != null) {
            return lastMessageDao;
        }
        synchronized (this) {
            if (lastMessageDao == null) {
                lastMessageDao = new LastMessageDaoImpl(this);
            }
            return lastMessageDao;
        }
    }

    /**
     * Returns InternalIdDao. The DAO object is cached and survives clearAllTables(), which empties
     * the internal_id table but leaves this field as it is.
     */
    @Override
    public final InternalIdDao internalIdDao() {
        if (internalIdDao != null) {
            return internalIdDao;
        }
        synchronized (this) {
            if (internalIdDao == null) {
                internalIdDao = new InternalIdDaoImpl(this);
            }
            return internalIdDao;
        }
    }

    /**
     * NoPhoneNamespacesDaoImpl is built with this database and cached. Two concurrent first calls
     * still produce one instance, because the second caller re-checks the field under the lock.
     */
    @Override
    public final NoPhoneNamespacesDao noPhoneNamespacesDao() {
        if (noPhoneNamespacesDao != null) {
            return noPhoneNamespacesDao;
        }
        synchronized (this) {
            if (noPhoneNamespacesDao == null) {
                noPhoneNamespacesDao = new NoPhoneNamespacesDaoImpl(this);
            }
            return noPhoneNamespacesDao;
        }
    }

    /**
     * The BucketVersionDaoImpl is created lazily. If its constructor throws, the field stays null
     * and the next call retries construction.
     */
    @Override
    public final BucketVersionDao bucketVersionDao() {
        if (bucketVersionDao != null) {
            return bucketVersionDao;
        }
        synchronized (this) {
            if (bucketVersionDao == null) {
                bucketVersionDao = new BucketVersionDaoImpl(this);
            }
            return bucketVersionDao;
        }
    }

    /**
     * Room looks up each converter class listed for a DAO interface among the converters added to
     * the database builder, and rejects the configuration when one is absent. An empty list means
     * that DAO needs none.
     */
    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // A raw HashMap keyed by DAO interface class. Each value is the list of converter classes
        // that DAO uses.
        HashMap map = new HashMap<>();
        map.put(PrivacyDao.class, Collections.emptyList());
        map.put(BucketDao.class, Collections.emptyList());
        map.put(ChatViewDao.class, Collections.emptyList());
        map.put(SharingDao.class, Collections.emptyList());
        map.put(StickersDao.class, Collections.emptyList());
        map.put(PersistentQueueDao.class, Collections.emptyList());
        map.put(RemoteContactsDao.class, Collections.emptyList());
        map.put(UsersDao.class, Collections.emptyList());
        map.put(UserRolesDao.class, Collections.emptyList());
        map.put(ChatNotificationsDao.class, Collections.emptyList());
        map.put(ChatMutingDao.class, Collections.emptyList());
        // The six converter classes here form the only non-empty list in this map; every other key
        // maps to an empty list.
        map.put(PendingMessageDao.class,
                Arrays.asList(new Class[]{UriConverter.class, UriListConverter.class, ExistingAttachmentsConverter.class,
                PayloadConverter.class, MentionedGuidsConverter.class, ForwardsConverter.class}));
        map.put(SavedMessagesDao.class, Collections.emptyList());
        map.put(ThreadsDao.class, Collections.emptyList());
        map.put(ChatsDao.class, Collections.emptyList());
        map.put(MembersDao.class, Collections.emptyList());
        map.put(AdminsDao.class, Collections.emptyList());
        map.put(PinnedChatsDao.class, Collections.emptyList());
        map.put(UnseenDao.class, Collections.emptyList());
        map.put(ParticipantsCountDao.class, Collections.emptyList());
        map.put(MessagesDao.class, Collections.emptyList());
        map.put(PersonalUserInfoDao.class, Collections.emptyList());
        int messagesViewInit = MessagesViewDaoImpl.initMarker;
        map.put(MessagesViewDao.class, Collections.emptyList());
        map.put(ChatMetadataDao.class, Collections.emptyList());
        map.put(PersonalMentionsDao.class, Collections.emptyList());
        map.put(MessageTranslationsDao.class, Collections.emptyList());
        // UserEmployeeDao, whose implementation here is a Router, needs no converters.
        map.put(UserEmployeeDao.class, Collections.emptyList());
        map.put(UserContactsDao.class, Collections.emptyList());
        map.put(UpdateStorage.class, Collections.emptyList());
        map.put(OrganizationsDao.class, Collections.emptyList());
        map.put(UserStorageDao.class, Collections.emptyList());
        map.put(RevisionsDao.class, Collections.emptyList());
        // Keyed by the interface that updatesDao() returns, with no converters.
        map.put(CommunicationFullScreenInfoBinding.class, Collections.emptyList());
        map.put(HiddenNamespacesDao.class, Collections.emptyList());
        map.put(UserMetadataDao.class, Collections.emptyList());
        map.put(LastMessageDao.class, Collections.emptyList());
        map.put(PinnedMessagesDao.class, Collections.emptyList());
        map.put(ModerationChoiceDao.class, Collections.emptyList());
        map.put(ThreadTrackingDao.class, Collections.emptyList());
        map.put(BucketVersionDao.class, Collections.emptyList());
        map.put(EditHistoryCacheTimestampsDao.class, Collections.emptyList());
        map.put(UnreadsDao.class, Collections.emptyList());
        // ChatTrackingDao is the interface chatTrackingDao() returns. This entry declares that the
        // SharedDao behind it needs no converters.
        map.put(ChatTrackingDao.class, Collections.emptyList());
        map.put(PendingPollVotesDao.class, Collections.emptyList());
        map.put(NoPhoneNamespacesDao.class, Collections.emptyList());
        map.put(InternalIdDao.class, Collections.emptyList());
        map.put(PendingChatRequestsDao.class, Collections.emptyList());
        map.put(ChatMiniappDao.class, Collections.emptyList());
        map.put(CacheTimelineVersionsDao.class, Collections.emptyList());
        map.put(LocalContactsDao.class, Collections.emptyList());
        map.put(ChatPreferencesDao.class, Collections.emptyList());
        // A new map is built on every call, so a caller that changes it affects no other call.
        return map;
    }

    /**
     * Returns the ModerationChoiceDaoImpl bound to this database, built at most once per database
     * object by the double-checked steps.
     */
    @Override
    public final ModerationChoiceDao moderationChoiceDao() {
        if (moderationChoiceDao != null) {
            return moderationChoiceDao;
        }
        synchronized (this) {
            if (moderationChoiceDao == null) {
                moderationChoiceDao = new ModerationChoiceDaoImpl(this);
            }
            return moderationChoiceDao;
        }
    }

    /**
     * SavedMessagesDaoImpl is constructed with this database and reused afterwards. The public
     * field reads null only until the first call here succeeds.
     */
    @Override
    public final SavedMessagesDao savedMessagesDao() {
        if (savedMessagesDao != null) {
            return savedMessagesDao;
        }
        synchronized (this) {
            if (savedMessagesDao == null) {
                savedMessagesDao = new SavedMessagesDaoImpl(this);
            }
            return savedMessagesDao;
        }
    }

    /**
     * Builds a SharedDao from this database and the int 6, then returns it as a ChatTrackingDao.
     * Caching and locking match the other accessors.
     */
    @Override
    public final ChatTrackingDao chatTrackingDao() {
        if (chatTrackingDao != null) {
            return chatTrackingDao;
        }
        synchronized (this) {
            if (chatTrackingDao == null) {
                chatTrackingDao = new SharedDao(this, 6);
            }
            return chatTrackingDao;
        }
    }

    /**
     * Returns the SharingDao. The volatile sharingDao field guarantees that a thread which sees it
     * set also sees the fully constructed SharingDaoImpl.
     */
    @Override
    public final SharingDao sharingDao() {
        if (sharingDao != null) {
            return sharingDao;
        }
        synchronized (this) {
            if (sharingDao == null) {
                sharingDao = new SharingDaoImpl(this);
            }
            return sharingDao;
        }
    }

    /**
     * Builds an UpdateStorageImpl on the first call and returns it through the UpdateStorage
     * interface every time after.
     */
    @Override
    public final UpdateStorage updateStorage() {
        if (updateStorage != null) {
            return updateStorage;
        }
        synchronized (this) {
            if (updateStorage == null) {
                updateStorage = new UpdateStorageImpl(this);
            }
            return updateStorage;
        }
    }

    /**
     * StickersDaoImpl is built once per database object. Because the lock is shared, its first
     * construction briefly holds up other threads' first-time calls to any accessor here.
     */
    @Override
    public final StickersDao stickersDao() {
        if (stickersDao != null) {
            return stickersDao;
        }
        synchronized (this) {
            if (stickersDao == null) {
                stickersDao = new StickersDaoImpl(this);
            }
            return stickersDao;
        }
    }

    /**
     * There are no auto-migrations: the list is empty whatever map Room passes in. Any schema
     * change therefore needs a manual Migration or a destructive fallback set on the builder.
     */
    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // Arrays.asList over a zero-length array gives a fixed-size empty list, so trying to add
        // to it throws UnsupportedOperationException.
        return Arrays.asList(new Migration[0]);
    }

    /**
     * No AutoMigrationSpec class is required, which matches the empty list returned by
     * getAutoMigrations().
     */
    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // A fresh mutable HashSet on each call, so a caller's change to it affects only the set
        // that caller received.
        return new HashSet<>();
    }
}
