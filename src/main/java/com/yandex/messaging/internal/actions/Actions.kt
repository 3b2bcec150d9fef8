/*
 * Exposes chat operations that can be called from any thread. Each call is posted to the logic
 * handler's thread and runs there in posting order. Most methods wrap their arguments in an action
 * and hand it to the lazily resolved actions holder. The three pending-message methods work on the
 * pending message queue directly: they touch its database rows, its task registry and the chat
 * entry's handler. Full pinned-message display is the one path that is not posted: subscribers sit
 * in a copy-on-write list and are called on the caller's thread.
 */
package com.yandex.messaging.internal.actions

import android.os.Handler
import android.os.Looper
import chatactions.ActionsHolder
import chatactions.ArchiveChatAction
import chatactions.CancelFileUploadAction
import chatactions.DeleteChatAction
import chatactions.DeleteServerMessageAction
import chatactions.HideChatAction
import chatactions.JoinChatAction
import chatactions.LeaveChatAction
import chatactions.MarkChatAsReadAction
import chatactions.MarkSeenAction
import chatactions.RemoveChatByIdAction
import chatactions.ReportCallLackReasonAction
import chatactions.SendFileAction
import chatactions.SetChatMarkerAction
import chatactions.SetChatNotificationsEnabledAction
import chatactions.SetChatPhotosAction
import chatactions.SetChatTypingAction
import chatactions.SetSeenMarkersAction
import chatactions.SetUnreadCountAction
import chatactions.SyncChatHistoryAction
import chatactions.UnpinMessageAction
import chatactions.UnsubscribeChatAction
import chatactions.UpdateLocalMessageStateAction
import chatactions.VotePollAction
import chatmarkers.ChatMarker
import com.yandex.messaging.Analytics
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.analytics.OrganizationChangeReporter
import com.yandex.messaging.data.SdkPreferenceStore
import com.yandex.messaging.domain.poll.PollMessageVote
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.ProfileRemovedDispatcher
import com.yandex.messaging.internal.authorized.chat.ChatOutgoingMessageHandler
import com.yandex.messaging.internal.authorized.chat.calls.RingingLackReason
import com.yandex.messaging.internal.pending.OutgoingAttachment
import com.yandex.messaging.internal.pending.PendingMessageQueue
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.storage.pending.PendingMessageEntity
import com.yandex.messaging.ui.chatlist.banner.NameApprovingBannerConditions
import com.yandex.messaging.ui.onboarding.MessagingOnboardingStatusProvider
import outgoing.OutgoingMessage
import photos.ChatPhoto
import typing.TypingState
import dagger.Lazy
import holders.DataHolder
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import timeline.MessageContent
import logging.ErrorLogger as Assert

/**
 * Places to force action on components
 */
class Actions(
    val logicHandlerLazy: Lazy<Handler>,
    private val actionsHolderLazy: Lazy<ActionsHolder>,
    private val pendingMessageQueueLazy: Lazy<PendingMessageQueue>,
    internal val messengerCacheStorage: MessengerCacheStorage,
    internal val sdkPreferenceStore: SdkPreferenceStore,
    internal val appDatabase: AppDatabase2,
    internal val analytics: Analytics,
    internal val nameApprovingBannerConditions: NameApprovingBannerConditions,
    internal val profileRemovedDispatcher: ProfileRemovedDispatcher,
    internal val organizationChangeReporter: OrganizationChangeReporter,
    onboardingStatus: MessagingOnboardingStatusProvider
) {

    /**
     * Resolved from the Dagger Lazy on first read; inside this class that first read always
     * happens in a posted block, so on the logic thread.
     */
    internal val actionsHolder by lazy { actionsHolderLazy.get() }
    private val pendingMessageQueue by lazy { pendingMessageQueueLazy.get() }

    /**
     * Runs in three steps: stop any task still sending, drop the local message from the chat
     * handler, then delete the stored row. The row is deleted even when there is no task and no
     * chat entry, and a ref without a messageId throws on the logic thread.
     */
    fun cancelPendingMessage(chatRequest: ChatRequest, ref: LocalMessageRef) {
        logicHandlerLazy.get().post {
            val queue = pendingMessageQueue
            Assert.assertEquals(null, queue.looper, Looper.myLooper())
            val messageId = requireNotNull(ref.messageId)
            val task = queue.taskRegistry.tasks[messageId]
            if (task != null) {
                // Stop the task that is still sending this message
                Assert.assertEquals(null, queue.looper, Looper.myLooper())
                // The cancelled flag is set before the in-flight call is cancelled and the
                // reference cleared, so the task can see it was cancelled and not merely
                // interrupted.
                task.isCancelled = true
                task.pendingCall?.cancel()
                task.pendingCall = null
                queue.taskRegistry.remove(chatRequest, messageId)
            }
            val handler = queue.findChatEntry(chatRequest)?.handler
            if (handler != null) {
                handler.deleteLocalMessage(ref)
            }
            queue.pendingMessageDao.deleteMessage(chatRequest, messageId)
        }
    }

    /**
     * Does nothing once the profile is removed. An existing registered task is restarted rather
     * than duplicated, and the stored entity must exist or requireNotNull throws.
     */
    fun resendPendingMessage(chatRequest: ChatRequest, ref: LocalMessageRef) {
        logicHandlerLazy.get().post {
            val queue = pendingMessageQueue
            Assert.assertEquals(null, queue.looper, Looper.myLooper())
            val messageId = requireNotNull(ref.messageId)
            if (!queue.profileState.isRemoved) {
                val handler = queue.findChatEntry(chatRequest)?.handler
                if (handler != null) {
                    // The message is rebuilt from the stored row, so the resend uses what was
                    // persisted, not the caller's copy.
                    val entity = requireNotNull(queue.pendingMessageDao.findByMessageId(messageId))
                    val message = queue.messageConverter.toOutgoingMessage(entity)
                    val task = queue.taskRegistry.tasks[messageId]
                        ?: queue.SendTask(chatRequest, handler, message)
                    task.start()
                    // A task that finished right away is neither tracked nor marked
                    if (task.isFinished()) {
                        return@post
                    }
                    // Reached only when the started task is still running, so the registry holds
                    // only unfinished sends.
                    queue.taskRegistry.add(message.messageId, task)
                }
                // Also reached when no chat entry has a handler: the row is marked resent even
                // though no send task was started.
                queue.pendingMessageDao.markResent(messageId)
            }
        }
    }

    /**
     * The row is written before any send starts, so the message stays persisted when the chat has
     * no handler yet or the send fails. A null msg throws on the logic thread.
     */
    fun enqueueOutgoingMessage(chatRequest: ChatRequest, msg: OutgoingMessage?) {
        logicHandlerLazy.get().post {
            val queue = pendingMessageQueue
            val message = msg!!
            Assert.assertEquals(null, queue.looper, Looper.myLooper())
            if (!queue.profileState.isRemoved) {
                val handler = queue.findChatEntry(chatRequest)?.handler
                // New attachments are stored as file ids and existing ones as attachment objects.
                // A message with null attachments stores null for both arrays.
                val fileIds = message.attachments
                    ?.filterIsInstance<OutgoingAttachment.NewAttachment>()
                    ?.map { it.fileId }
                    ?.toTypedArray()
                val existingAttachments = message.attachments
                    ?.filterIsInstance<OutgoingAttachment.ExistingAttachment>()
                    ?.toTypedArray()
                // The creation time is stored in fractional seconds, e.g. 1_700_000_123_456 ms
                // becomes 1700000123.456.
                queue.pendingMessageDao.insert(
                    chatRequest,
                    PendingMessageEntity(
                        0L,
                        chatRequest.id(),
                        message.messageId,
                        0L,
                        System.currentTimeMillis() / 1000.0,
                        message.data,
                        null,
                        fileIds,
                        existingAttachments,
                        message.payloadId,
                        message.customPayload,
                        message.mentions,
                        false,
                        message.origin.serialize(),
                        message.forwardRefs,
                        message.isImportant
                    )
                )
                // Without a handler only the row is kept and no send task is created here.
                if (handler != null) {
                    val task = queue.SendTask(chatRequest, handler, message)
                    task.start()
                    // A task that finished during start() is not registered, so cancel and resend
                    // never find a stale entry for it.
                    if (!task.isFinished()) {
                        queue.taskRegistry.add(message.messageId, task)
                    }
                }
            }
        }
    }

    /**
     * Like every wrapper below, this returns at once; the action is built and performed later on
     * the logic thread, after anything posted earlier.
     */
    fun sendFile(
        chatRequest: ChatRequest,
        filename: String,
        fileId: String,
        isSilent: Boolean
    ) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                SendFileAction(
                    chatRequest,
                    filename,
                    fileId,
                    isSilent
                )
            )
        }
    }

    fun setChatTyping(chatRequest: ChatRequest, typingState: TypingState?) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                SetChatTypingAction(
                    chatRequest,
                    typingState
                )
            )
        }
    }

    /**
     * The flag passed before the markers is always false on this path.
     */
    fun setSeenMarkers(chatRequest: ChatRequest, seenMarkers: Set<ChatMarker>?) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                SetSeenMarkersAction(
                    chatRequest,
                    false,
                    seenMarkers
                )
            )
        }
    }

    fun setUnreadCount(chatRequest: ChatRequest, unreadCount: Int) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(SetUnreadCountAction(chatRequest, unreadCount))
        }
    }

    fun setChatPhotos(chatRequest: ChatRequest, primary: ChatPhoto, coverPhoto: ChatPhoto?) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                SetChatPhotosAction(
                    chatRequest,
                    primary,
                    coverPhoto
                )
            )
        }
    }

    fun cancelFileUpload(chatRequest: ChatRequest, fileId: String) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(CancelFileUploadAction(chatRequest, fileId))
        }
    }

    fun markSeen(chatRequest: ChatRequest, seenMarker: ChatMarker) {
        logicHandlerLazy.get().post { actionsHolder.perform(MarkSeenAction(chatRequest, seenMarker)) }
    }

    fun markChatAsRead(chatRequest: ChatRequest) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                MarkChatAsReadAction(chatRequest)
            )
        }
    }

    fun syncChatHistory(chatRequest: ChatRequest) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                SyncChatHistoryAction(
                    chatRequest
                )
            )
        }
    }

    fun setChatMarker(chatRequest: ChatRequest, message: ChatMarker?) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(SetChatMarkerAction(chatRequest, message))
        }
    }

    fun updateLocalMessageState(
        chatRequest: ChatRequest,
        messageRef: LocalMessageRef,
        state: Int
    ) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                UpdateLocalMessageStateAction(
                    chatRequest,
                    messageRef,
                    state
                )
            )
        }
    }

    fun deleteServerMessage(chatRequest: ChatRequest, ref: ServerMessageRef?) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                DeleteServerMessageAction(
                    chatRequest,
                    ref
                )
            )
        }
    }

    fun reportCallLackReason(chatRequest: ChatRequest, callGuid: String, reason: RingingLackReason) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(ReportCallLackReasonAction(chatRequest, callGuid, reason))
        }
    }

    fun votePoll(chatRequest: ChatRequest, vote: PollMessageVote?) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(VotePollAction(chatRequest, vote))
        }
    }

    fun deleteChat(id: String) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(DeleteChatAction(id))
        }
    }

    fun leaveChat(chatRequest: ChatRequest) {
        logicHandlerLazy.get().post {
            // The cache storage is handed to the action along with the request.
            actionsHolder.perform(LeaveChatAction(chatRequest, messengerCacheStorage))
        }
    }

    fun joinChat(chatRequest: ChatRequest) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(JoinChatAction(chatRequest))
        }
    }

    fun setChatNotificationsEnabled(chatRequest: ChatRequest, enabled: Boolean) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(
                SetChatNotificationsEnabledAction(
                    chatRequest,
                    enabled
                )
            )
        }
    }

    fun hideChat(chatRequest: ChatRequest) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(HideChatAction(chatRequest))
        }
    }

    fun archiveChat(chatRequest: ChatRequest) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(ArchiveChatAction(chatRequest))
        }
    }

    fun removeChatById(chatId: String?) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(RemoveChatByIdAction(chatId))
        }
    }

    /** Unpins the chat's pinned [message] at the server. */
    fun unpinMessage(chatRequest: ChatRequest, message: DataHolder<MessageContent>) {
        // message.data.ref is read when the block runs, not at call time, so the holder's contents
        // at that moment decide which message is unpinned.
        logicHandlerLazy.get().post {
            actionsHolder.perform(UnpinMessageAction(chatRequest, message.data.ref))
        }
    }

    /**
     * Copy-on-write lets viewers subscribe or close from any thread while displayFullPinnedMessage
     * iterates a snapshot.
     */
    private val fullPinnedMessageViewers = CopyOnWriteArrayList<(String) -> Unit>()

    /** Shows the chat's pinned message in full on each timeline of the chat that is on screen. */
    fun displayFullPinnedMessage(chatId: String) = fullPinnedMessageViewers.forEach { it(chatId) }

    /** [viewer] is told the chat of each pinned message to show in full, until the subscription is closed. */
    fun subscribeFullPinnedMessage(viewer: (String) -> Unit): Closeable {
        // Subscribing the same lambda twice adds it twice, so it is invoked twice per display.
        fullPinnedMessageViewers += viewer
        // Closing removes one occurrence of the viewer. Closing again removes another occurrence
        // if the lambda was added more than once, and otherwise does nothing.
        return Closeable { fullPinnedMessageViewers -= viewer }
    }

    fun unsubscribeChat(chatRequest: ChatRequest) {
        logicHandlerLazy.get().post {
            actionsHolder.perform(UnsubscribeChatAction(chatRequest))
        }
    }
}
