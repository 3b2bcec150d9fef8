/*
 * Wires one chat's outgoing message handler from the profile's cache and dispatchers and the
 * user's socket and API calls. build() first makes sure the chat has a row in the chats table. It
 * then builds a ChatTimelineController that shares its time profiler, sent reporter and file
 * uploader setup with the handler, so sends and timeline updates are recorded in the same objects.
 * Many collaborators get no-op lambdas or empty objects.
 */
package com.yandex.messaging.internal.authorized.chat

import android.content.Context
import android.os.Handler
import android.os.Looper
import builder.MessageBuilder
import chats.PersistentChat
import com.yandex.messaging.Analytics
import com.yandex.messaging.analytics.msgsent.MessageSentReporter
import com.yandex.messaging.analytics.msgsent.SendMessageTimeProfiler
import com.yandex.messaging.chat.activation.ChatActivationProcessor
import com.yandex.messaging.chat.attachments.AttachmentsSharingController
import com.yandex.messaging.chat.attachments.AttachmentsUploader
import com.yandex.messaging.chat.attachments.YaDiskAttachmentsUploader
import com.yandex.messaging.domain.personal.mentions.PersonalMentionsRepository
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.net.file.FileUploader
import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.profile.Profile
import core.Credentials
import detain.MessageDetainController
import errors.MessageErrors
import experiments.ExperimentConfig
import history.ClearChatHistoryController
import loading.EditHistoryLoadingController
import loading.MessagesGapDetector
import loading.MessagesSubscriptionManager
import loading.TimelineReader
import metrics.ChatTimelineLogger
import outgoing.OutgoingMessageFactory
import privacy.PrivacyChangeObserver
import restrictions.RestrictionsChangesResolver
import stickerpacks.StickerUserPacksController
import sync.ChatsSyncer
import uploads.AttachmentsCacheController
import yadisk.YaDiskUploadCalculator

/**
 * Builds, on the profile's logic thread, the signed-in [user]'s sender of one chat's messages with
 * the chat's timeline that it reports sent files to. The chat is kept in the cache from then on.
 */
class ChatOutgoingMessageHandlerBuilder(private val context: Context, private val profile: Profile, private val user: UserComponent) {

    fun build(chatId: String): ChatOutgoingMessageHandler {
        // Must run on a thread with a Looper, or checkNotNull throws. Every looper-bound piece
        // below, and logicHandler, is tied to this thread.
        val looper = checkNotNull(Looper.myLooper())
        val cache = profile.cacheStorage()
        val database = cache.database
        val chat = PersistentChat(chatId, database.getChatInternalId(chatId))
        // Any exception from chatInfo, not only a missing chat, is taken as a sign that the chat
        // is not stored, and a row is inserted for it.
        if (runCatching { cache.chatInfo(chat.internalId) }.isFailure) database.chatsDao().insertChat(chat.internalId, chatId, null)
        val dispatchers = profile.dispatchers()
        // An empty ExperimentConfig, so every setting takes its interface default. The same object
        // goes to both the timeline and the Disk upload calculator.
        val experiments = object : ExperimentConfig {}
        val reader = TimelineReader(cache, chat)
        val gaps = MessagesGapDetector(cache, chat)
        // One loading controller is shared by the timeline and the preloader that is passed into
        // it.
        val loading = ChatTimelineLoadingController()
        // The time profiler and the sent reporter are each shared by the timeline and the handler.
        val timeProfiler = SendMessageTimeProfiler()
        val sentReporter = MessageSentReporter(Analytics())
        val logicHandler = Handler(looper)
        // The notification publisher is read only when its lambda runs, and checkNotNull throws at
        // that point if the profile has none.
        val timeline = ChatTimelineController(
            Credentials(user.guid()), chat, looper, cache, reader, MessageErrors(), { _, _ -> }, ChatsSyncer(false),
            EditHistoryLoadingController(cache, EditHistoryLoadingController.ChatScope(chat), looper) {},
            MessagesSubscriptionManager(looper, { null }) {}, PinnedMessageUpdater(cache, chat), experiments,
            ClearChatHistoryController(chat), timeProfiler, sentReporter, { checkNotNull(profile.notificationPublisher) },
            CacheObserver(
                looper, { profile.userComponentHolder }, { RestrictionsChangesResolver(logicHandler, Handler(Looper.getMainLooper()), cache) },
                { PrivacyChangeObserver(logicHandler) },
            ),
            MessagesPreloader(chat, gaps, reader, user.socketConnection(), dispatchers, loading),
            gaps, ChatTimelineLogger(chatId), PersonalMentionsRepository(chat, database, looper), loading, MessageBuilder(),
        )
        // One uploader per build is returned by both the plain upload lambda and the attachments
        // uploader, so all of this chat's uploads go through it.
        val fileUploader = FileUploader(context, user.authorizedApiCalls())
        return ChatOutgoingMessageHandler(
            looper, chat, cache, database, OutgoingMessageFactory(), { fileUploader },
            NewMessageCallFactory(NewMessageCallFactory.ChatHolder(chat), user.socketConnection(), dispatchers),
            StickerUserPacksController(context) {}, sentReporter, timeline, ChatActivationProcessor {}, timeProfiler,
            { AttachmentsUploader({ fileUploader }, AttachmentsSharingController { user.authorizedApiCalls() }, AttachmentsCacheController()) },
            dispatchers, context, { user.authorizedApiCalls() }, { YaDiskAttachmentsUploader() },
            YaDiskUploadCalculator(YaDiskUploadCalculator.Chat(chatId, chat.chatKind, 0, chat.needsActivation, null), experiments, YaDiskUploadCalculator.DiskState(true)),
            MessageDetainController(),
        )
    }
}
