/*
 * Sends outgoing chat messages: a new message is first written to the local cache as an outgoing
 * row, then routed through chat activation, a private-chat component, a voice or attachment
 * upload, or straight to the network call. Routes that reach the server end in send, which builds
 * a PlainMessage and runs a SendPlainMessageCall. That call's callback marks the row sent, updates
 * media file ids and reports analytics, or detains the message on failure. Send-time measurements
 * started on insert are keyed by the internal id and are reported and removed when a response
 * arrives. Construction and sendMessage are asserted to run on the logic looper, and the
 * coroutines launched here use the logic dispatcher.
 */
package com.yandex.messaging.internal.authorized.chat

import android.content.Context
import android.net.Uri
import android.os.Looper

import asserts.DebugAssert

import cancelables.toDisposable

import com.yandex.messaging.Cancelable
import com.yandex.messaging.analytics.msgsent.MessageSentReporter
import com.yandex.messaging.analytics.msgsent.SendMessageTimeProfiler
import com.yandex.messaging.cancelableOf
import com.yandex.messaging.chat.activation.ChatActivationException
import com.yandex.messaging.chat.activation.ChatActivationProcessor
import com.yandex.messaging.chat.attachments.AttachmentsUploader
import com.yandex.messaging.chat.attachments.UploadResult
import com.yandex.messaging.chat.attachments.YaDiskAttachmentsUploader
import com.yandex.messaging.extension.asCancelable
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.entities.AddresseeType
import com.yandex.messaging.internal.entities.DivMessageData
import com.yandex.messaging.internal.entities.EmptyMessageData
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.ForwardMessageRef
import com.yandex.messaging.internal.entities.GalleryMessageData
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.entities.MediaMessageData
import com.yandex.messaging.internal.entities.PollMessageData
import com.yandex.messaging.internal.entities.RemovedMessageData
import com.yandex.messaging.internal.entities.ReplyData
import com.yandex.messaging.internal.entities.ShortMessageInfo
import com.yandex.messaging.internal.entities.StickerMessageData
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.entities.VoiceMessageData
import com.yandex.messaging.internal.entities.message.MessageRef
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.file.FileUploader
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.storage.stickers.RecentStickerPack
import com.yandex.messaging.isYaDiskUploadEnabled

import dagger.Lazy

import detain.MessageDetainController

import coroutines.DispatcherProvider

import disposable.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import outgoing.OutgoingMessage
import outgoing.OutgoingMessageCallback
import outgoing.OutgoingMessageFactory
import outgoing.OutgoingMessageHandler

import chats.PersistentChat

import plainmessage.MediaPayloadWriter

import queries.ReplyTimestampQuery

import sending.AuthorizedComponent
import sending.Executor2
import sending.SendPlainMessageCall
import sending.VoiceMessageSender

import stickerpacks.StickerUserPacksController

import voice.VoiceUploadRequest

import yadisk.YaDiskUploadCalculator

import kotlin.math.min

/**
 * Implements OutgoingMessageHandler for one persistent chat; the Lazy dependencies are resolved
 * only when an upload path or API access first needs them.
 */
class ChatOutgoingMessageHandler(
    private val logicLooper: Looper,
    private val persistentChat: PersistentChat,
    private val cacheDatabase: MessengerCacheStorage,
    private val appDatabase: AppDatabase2,
    private val outgoingMessageFactory: OutgoingMessageFactory,
    private val fileUploader: Lazy<FileUploader>,
    private val newMessageCallFactory: NewMessageCallFactory,
    private val stickerUserPacksController: StickerUserPacksController,
    private val messageSentReporter: MessageSentReporter,
    private val chatTimelineController: ChatTimelineController,
    private val chatActivationProcessor: ChatActivationProcessor,
    private val sendMessageTimeProfiler: SendMessageTimeProfiler,
    private val attachmentsUploader: Lazy<AttachmentsUploader>,
    dispatchers: DispatcherProvider,
    context: Context,
    apiCallsLazy: Lazy<AuthorizedApiCalls>,
    private val yaDiskAttachmentsUploader: Lazy<YaDiskAttachmentsUploader>,
    private val yaDiskUploadCalculator: YaDiskUploadCalculator,
    private val messageDetainController: MessageDetainController
) : OutgoingMessageHandler {

    /**
     * SupervisorJob keeps one failed activation or upload coroutine from cancelling the scope's
     * other coroutines.
     */
    private val coroutineScope = (dispatchers.logicDispatcher + SupervisorJob()).let {
        CoroutineScope(it)
    }

    /**
     * Kept only for building ReplyData in findReplyData.
     */
    private val resources = context.resources
    /**
     * Resolves AuthorizedApiCalls on first access rather than at construction.
     */
    val apiCalls by lazy { apiCallsLazy.get() }
    /**
     * Chat info is read once at construction; analytics and send-time reports use this snapshot,
     * while sendMessage re-reads chat info for its private-chat check.
     */
    private val chatInfo = cacheDatabase.chatInfo(persistentChat.chatInternalId)
    /**
     * False when the chat has no addressee id; otherwise looked up once and reused for the
     * "addressee type" analytics field.
     */
    private val isChannelAddressee =
        persistentChat.addresseeId?.let { appDatabase.addresseeDao().isChannel(it) } ?: false

    init {
        // Asserts that the handler is created on the logic looper's thread.
        DebugAssert.assertEquals(null, logicLooper, Looper.myLooper())
    }

    /**
     * Used when sending is cancelled, when activation says to drop the message, and when marking a
     * sent message fails; it may leave the row in place, see below.
     */
    fun deleteLocalMessage(messageRef: LocalMessageRef) {
        // A ref without a message id is a caller error and throws before any transaction opens.
        val messageId = messageRef.messageId
            ?: throw IllegalArgumentException("messageId cannot be null")
        cacheDatabase.beginTransaction().use { tag ->
            cacheDatabase.queryLocalMessage(persistentChat.chatInternalId, messageRef).use { cursor ->
                if (!cursor.moveToFirst()) {
                    // No row for this ref: return before commit, with nothing written.
                    return
                }
                DebugAssert.assertIntEquals(1, cursor.count)
                // Only the sender's own messages, or any message in chats where deleting any
                // message is allowed, are expected here.
                DebugAssert.assertTrue(null, cursor.isOwn() || persistentChat.canDeleteAnyMessage)
                // Only a row whose server timestamp is still -1 is removed; rows with any other
                // server timestamp stay.
                if (cursor.serverTimestamp() == -1L) {
                    tag.removeMessage(persistentChat.chatInternalId, messageId)
                }
            }
            tag.commit()
        }
    }

    /**
     * Stores the message once, picks a sending route, and returns a Cancelable that both stops
     * that route and deletes the local row.
     */
    override fun sendMessage(message: OutgoingMessage, callback: OutgoingMessageCallback): Cancelable {
        DebugAssert.assertEquals(null, logicLooper, Looper.myLooper())
        val localId = message.payloadId
        val messageRef = LocalMessageRef.fromPayloadId(localId)
        // A payload id already stored in this chat is not inserted again, and internalId is then
        // -1, so this call starts no send-time measurement.
        val internalId = if (!cacheDatabase.database.messagesDao().containsPayload(persistentChat.chatInternalId, localId)) {
            cacheDatabase.beginTransaction().use { tag ->
                val i = appDatabase.nextInternalId()
                val data = message.data
                // EmptyMessageData still consumes an internal id but writes no row and starts no
                // measurement.
                if (data !is EmptyMessageData) {
                    tag.changesCollector.outgoingMessage = message
                    // The creation time is stored in seconds as a Double, e.g. 1500 ms since the
                    // epoch becomes 1.5.
                    tag.insertOutgoingMessage(
                        persistentChat, i, message.payloadId, System.currentTimeMillis() / 1000.0,
                        data,
                        findReplyData(message.forwardRefs), message.customPayload, message.isImportant
                    )
                    // Keyed by the new internal id, which reportMessageResponse later looks up.
                    sendMessageTimeProfiler.startMeasurement(localId, i)
                }
                tag.commit()
                i
            }
        } else -1L

        // Activation takes precedence over the private-chat path; any other chat goes straight to
        // uploadIfNecessary.
        val next = if (persistentChat.needsActivation) {
            // The chat has to be activated before the message can be sent
            object : Disposable {
                var inner: Disposable? = null
                private val job = coroutineScope.launch {
                    // Activation suspends in the coroutine; only after it returns does the upload
                    // or send start, on the same path as chats that need no activation.
                    val cancelable = try {
                        chatActivationProcessor.activate()
                        uploadIfNecessary(message, internalId, callback)
                    } catch (e: ChatActivationException) {
                        // On activation failure the stored row is deleted only if the exception
                        // says to drop the message; either way nothing is sent and the callback is
                        // not called here.
                        if (e.shouldDropMessage()) {
                            deleteLocalMessage(LocalMessageRef.fromPayloadId(message.payloadId))
                        }
                        Cancelable.EMPTY
                    }
                    // Held so close can stop the send begun after activation; before this
                    // assignment close only cancels the coroutine.
                    inner = cancelable.toDisposable()
                }

                override fun close() {
                    job.cancel()
                    inner?.close()
                }
            }.asCancelable()
        } else if (cacheDatabase.chatInfo(persistentChat.chatInternalId).isPrivate) {
            // Private chats go through AuthorizedComponent, which needs the addressee id; a chat
            // without one throws.
            val addresseeId = persistentChat.addresseeId
                ?: throw IllegalStateException("addresseeId cannot be null")
            AuthorizedComponent(this, addresseeId, message, internalId, callback)
        } else {
            uploadIfNecessary(message, internalId, callback)
        }

        // Cancelling stops the chosen route and then removes the local row, which survives if it
        // already has a server timestamp.
        return cancelableOf {
            next.cancel()
            deleteLocalMessage(messageRef)
        }
    }

    /**
     * Performs the network send for a message whose attachments, if any, are already uploaded; a
     * sticker message first moves the sticker to the front of the recent-stickers pack.
     */
    fun send(message: OutgoingMessage, internalId: Long, callback: OutgoingMessageCallback): Cancelable {
        val messageData = message.data
        if (messageData is StickerMessageData) {
            val controller = stickerUserPacksController
            val recentsHolder = controller.recentStickers
            val recentsStore = recentsHolder.store
            val storage = recentsStore.storage
            val storedPack = RecentStickerPack(storage.context)
            val entities = storage.stickersDao.getPackStickers(storedPack.packId)
            // An empty stored pack yields null, so a fresh pack built from the store's context is
            // used below.
            val loadedPack = if (entities.isEmpty()) {
                null
            } else {
                storedPack.stickers = entities.map { entity ->
                    RecentStickerPack.Sticker(entity.stickerId, entity.packId, entity.type).apply {
                        // A missing last-used time is stored as 0.
                        lastUsedTime = entity.lastUsedTime ?: 0L
                    }
                }
                storedPack
            }
            val pack = loadedPack ?: RecentStickerPack(recentsStore.context)
            val stickerType = recentsStore.storage.stickersDao.getStickerType(messageData.id, messageData.setId)
            val usedSticker = RecentStickerPack.Sticker(messageData.id, messageData.setId, stickerType)
            usedSticker.lastUsedTime = System.currentTimeMillis()

            // Puts the used sticker first and keeps the other recent stickers in order, at most 20
            val currents = pack.stickers
            // The list grows by one only when the sticker is new: 20 stored plus a new one stays
            // 20 and the last entry is dropped, while 5 stored that already include it stays 5.
            val newSize = min(20, currents.size + if (!currents.contains(usedSticker)) 1 else 0)
            val updated = ArrayList<RecentStickerPack.Sticker>(newSize)
            // shift is the gap between output index and source index: 1 until the used sticker is
            // met in currents, 0 after it is skipped. Trace: currents [A, B, C] with used B give
            // B, then A from currents[0], then at index 2 currents[1] is B, shift drops to 0 and C
            // is taken, giving [B, A, C].
            var shift = 1
            for (index in 0 until newSize) {
                val sticker = if (index == 0) {
                    usedSticker
                } else {
                    if (currents[index - shift] == usedSticker) {
                        shift--
                    }
                    // Meeting the used sticker twice would make shift -1, so a pack holding it
                    // twice fails here with IllegalStateException.
                    check(shift >= 0) { "array contains not unique elements" }
                    currents[index - shift]
                }
                updated.add(sticker)
            }
            pack.stickers = updated
            // After saving, the in-memory holder is refreshed from its source and then observers
            // receive the rebuilt user packs.
            recentsStore.storage.savePack(pack)
            recentsHolder.update(recentsHolder.source.read())
            controller.packsObserver.onPacksChanged(controller.buildUserPacks())
        }

        // Each outcome of the network call ends in exactly one call to callback.onError or
        // callback.onSent.
        val sendCallback = object : Executor2 {
            override fun onFailure(code: Int) {
                // The failure code from the call becomes the detain reason for this message.
                messageDetainController.detain(LocalMessageRef.fromPayloadId(message.payloadId), code)
                reportMessageResponse(this@ChatOutgoingMessageHandler, internalId)
                callback.onError()
            }

            override fun onResponse(shortMessageInfo: ShortMessageInfo?) {
                // A null response skips marking, analytics and send-time reporting, but still
                // reports success to the callback.
                shortMessageInfo?.also {
                    val messageId =
                        LocalMessageRef.fromPayloadId(message.payloadId).messageId
                            ?: throw IllegalArgumentException("messageId cannot be null")
                    // markMessageSent's result is carried out of the transaction after commit;
                    // false leads to deleting the local row and reporting success without
                    // analytics.
                    if (!cacheDatabase.beginTransaction().use {
                            it.markMessageSent(persistentChat.chatInternalId, messageId, shortMessageInfo)
                                .also { _ -> it.commit() }
                        }) {
                        deleteLocalMessage(LocalMessageRef.fromPayloadId(message.payloadId))
                        reportMessageResponse(this@ChatOutgoingMessageHandler, internalId)
                        callback.onSent()
                        return
                    }

                    (message.data as? MediaMessageData)?.handle(MediaMessageHandler(it))
                    // Analytics combine the message's own params with chat-level fields and the
                    // seqNo from the response.
                    val params = message.analyticsParams.toMap() + mapOf(
                        "chat id" to persistentChat.chatId,
                        "chat type" to chatInfo.chatType,
                        "addressee id" to chatInfo.addresseeId,
                        "n" to it.seqNo,
                        "important" to message.isImportant,
                        "addressee type" to AddresseeType.of(isChannelAddressee).reportName
                    )
                    messageSentReporter.reporter.reportEvent("msg sent", params)
                    // Runs after the event so the measurement is reported and removed only once
                    // the send is recorded.
                    reportMessageResponse(this@ChatOutgoingMessageHandler, internalId)
                }
                callback.onSent()
            }
        }

        val payloadId = message.payloadId
        val plainMessage = PlainMessage()
        // The chat id comes from the call factory's chat holder, not from persistentChat.
        plainMessage.chatId = newMessageCallFactory.chatHolder.chat.chatId
        plainMessage.payloadId = message.payloadId
        val forwardRefs = message.forwardRefs
        // Only each forward ref's chat id and timestamp are carried over; null or empty arrays
        // leave the field unset.
        if (forwardRefs != null && forwardRefs.isNotEmpty()) {
            plainMessage.forwardedMessageRefs = Array(forwardRefs.size) { index ->
                MessageRef().apply {
                    chatId = forwardRefs[index].chatId
                    timestamp = forwardRefs[index].timestamp
                }
            }
        }
        plainMessage.mentionedUserIds = message.mentionedUserIds
        val urlPreviewDisabled = message.data.urlPreviewDisabled
        // A null preview flag is sent as false.
        plainMessage.urlPreviewDisabled = urlPreviewDisabled != null && urlPreviewDisabled
        plainMessage.isStarred = message.isImportant
        val payload = message.data
        // Removed and empty payloads send no body, only the common fields set above; any other
        // type besides text, media or poll throws IllegalArgumentException.
        if (payload !is RemovedMessageData && payload !is EmptyMessageData) {
            when (payload) {
                is TextMessageData -> {
                    val text = PlainMessage.Text()
                    plainMessage.text = text
                    // A TextMessageData with null text throws NullPointerException here.
                    text.text = payload.text!!
                }
                is MediaMessageData -> payload.handle(MediaPayloadWriter(plainMessage))
                is PollMessageData -> {
                    val poll = PlainMessage.Poll()
                    poll.title = payload.title
                    val answers = payload.answers
                    poll.answers = answers.copyOf()
                    poll.isAnonymous = payload.isAnonymous
                    // Multiselect polls allow every answer to be chosen, e.g. 4 answers give
                    // maxChoices 4; otherwise exactly 1.
                    poll.maxChoices = if (payload.isMultiselect) answers.size else 1
                    plainMessage.poll = poll
                }
                else -> throw IllegalArgumentException()
            }
        }
        plainMessage.customPayload = message.customPayload

        // The executor's Cancelable is what callers of send use to stop the request.
        return newMessageCallFactory.callExecutor.execute(
            SendPlainMessageCall(newMessageCallFactory, plainMessage, payloadId, sendCallback)
        )
    }

    /**
     * Reply info exists only for a single forwarded message from this same chat whose row is found
     * by its timestamp; several refs, another chat or no matching row give null.
     */
    fun findReplyData(forwardedRefs: Array<ForwardMessageRef>?): ReplyData? {
        return forwardedRefs?.let { forwardRefs ->
            val singleRef = forwardRefs.singleOrNull() ?: return@let null
            if (persistentChat.chatId != singleRef.chatId) {
                return@let null
            }
            cacheDatabase.queryMessage(persistentChat.chatInternalId, ReplyTimestampQuery(singleRef.timestamp)).use { cursor ->
                if (!cursor.moveToFirst()) {
                    return@let null
                }
                ReplyData.fromCursor(resources, cursor, singleRef.timestamp)
            }
        }
    }

    /**
     * Chooses the upload step: voice first, then attachments, otherwise a direct send.
     */
    fun uploadIfNecessary(message: OutgoingMessage, internalId: Long, callback: OutgoingMessageCallback): Cancelable {
        val isVoice = message.data is VoiceMessageData
        val attachments = message.attachments
        return when {
            // Voice data wins even when attachments are present; the voice file URI is expected to
            // be non-null and is parsed for VoiceMessageSender.
            isVoice -> {
                DebugAssert.assertTrue(null, isVoice)
                DebugAssert.assertNotNull(null, message.voiceFileUri)
                val data = message.data as VoiceMessageData
                VoiceMessageSender(this, VoiceUploadRequest(persistentChat.chatId, message.payloadId, data.wasRecognized, Uri.parse(message.voiceFileUri)),
                    message, internalId, callback)
            }
            attachments != null && attachments.isNotEmpty() -> {
                // The message is detained with reason 0 before the upload starts; each failure
                // kind below sets its own reason.
                messageDetainController.detain(LocalMessageRef.fromPayloadId(message.payloadId), 0)
                object : Disposable {
                    var inner: Disposable? = null
                    private val job = coroutineScope.launch {
                        val calculator = yaDiskUploadCalculator
                        val chat = calculator.chat
                        // The policy picks between attachmentsUploader and
                        // yaDiskAttachmentsUploader from the chat's id, kind, role, activation
                        // need and organization, the experiment flag and whether disk state is
                        // available.
                        val result = if (!calculator.policy.shouldUploadToYaDisk(
                                chat.chatId, chat.kind, chat.role, chat.needsActivation, chat.organization,
                                isYaDiskUploadEnabled(calculator.experimentConfig), !calculator.diskState.isUnavailable
                            )) {
                            attachmentsUploader.get().upload(persistentChat.chatId, message)
                        } else {
                            yaDiskAttachmentsUploader.get().upload(message, attachments.toList())
                        }
                        val next = when (result) {
                            is UploadResult.Success -> {
                                // On success a new OutgoingMessage is built from the uploaded
                                // data, keeping analytics params and importance, and goes through
                                // send with the same internalId and callback.
                                val uploaded = outgoingMessageFactory.create(message, result.data, message.analyticsParams, message.isImportant)
                                send(uploaded, internalId, callback)
                            }
                            is UploadResult.Failed -> {
                                // Each failure kind detains the message with its own code, reports
                                // an error, and leaves nothing to cancel.
                                messageDetainController.detain(LocalMessageRef.fromPayloadId(message.payloadId), 3)
                                callback.onError()
                                Cancelable.EMPTY
                            }
                            is UploadResult.Rejected -> {
                                messageDetainController.detain(LocalMessageRef.fromPayloadId(message.payloadId), 4)
                                callback.onError()
                                Cancelable.EMPTY
                            }
                            is UploadResult.Aborted -> {
                                messageDetainController.detain(LocalMessageRef.fromPayloadId(message.payloadId), 5)
                                callback.onError()
                                Cancelable.EMPTY
                            }
                            is UploadResult.Unavailable -> {
                                messageDetainController.detain(LocalMessageRef.fromPayloadId(message.payloadId), 6)
                                callback.onError()
                                Cancelable.EMPTY
                            }
                        }
                        // As on the activation path, close cancels the upload coroutine and, once
                        // this is set, the send it started.
                        inner = next.toDisposable()
                    }

                    override fun close() {
                        job.cancel()
                        inner?.close()
                    }
                }.asCancelable()
            }
            else -> send(message, internalId, callback)
        }
    }

    companion object {
        /**
         * Reports and removes the send-time measurement for internalId, so each one is reported at
         * most once; an id with no measurement does nothing.
         */
        private fun reportMessageResponse(
            handler: ChatOutgoingMessageHandler,
            internalId: Long
        ) {
            handler.sendMessageTimeProfiler.registry.measurements[internalId]?.also { measurement ->
                handler.messageSentReporter.reportSendTime(measurement, handler.chatInfo.chatType, handler.chatInfo.isPrivate, MessageSentReporter.Source.RESPONSE)
                handler.sendMessageTimeProfiler.registry.measurements.remove(internalId)
            }
        }
    }

    /**
     * Applies server data to the stored copy of a just-sent media message, found by the timestamp
     * in the response; runs only after markMessageSent returned true.
     */
    inner class MediaMessageHandler(val shortMessageInfo: ShortMessageInfo) : MediaMessageData.MessageHandler<Unit> {

        /**
         * Images, voice and files update the stored file id only when the sent data carries one.
         */
        override fun handleImage(imageMessageData: ImageMessageData): Unit =
            if (imageMessageData.fileId != null) {
                chatTimelineController.updateMediaFileId(
                    this@ChatOutgoingMessageHandler.persistentChat,
                    shortMessageInfo.timestamp,
                    imageMessageData
                )
            } else Unit

        /**
         * Div and sticker messages need no update after sending.
         */
        override fun handleDiv(divMessageData: DivMessageData): Unit = Unit

        /**
         * Gallery items are rewritten in one committed transaction on the timeline controller's
         * cache storage.
         */
        override fun handleGallery(galleryMessageData: GalleryMessageData) {
            chatTimelineController.cacheStorage.beginTransaction().use { tag ->
                tag.updateGalleryItems(persistentChat.chatInternalId, shortMessageInfo.timestamp, galleryMessageData.items)
                tag.commit()
            }
        }

        override fun handleVoice(voiceMessageData: VoiceMessageData): Unit =
            if (voiceMessageData.fileId != null) {
                chatTimelineController.updateMediaFileId(
                    this@ChatOutgoingMessageHandler.persistentChat,
                    shortMessageInfo.timestamp,
                    voiceMessageData
                )
            } else Unit

        override fun handleFile(fileMessageData: FileMessageData): Unit =
            if (fileMessageData.fileId != null) {
                chatTimelineController.updateMediaFileId(
                    this@ChatOutgoingMessageHandler.persistentChat,
                    shortMessageInfo.timestamp,
                    fileMessageData
                )
            } else Unit

        override fun handleSticker(stickerMessageData: StickerMessageData): Unit = Unit
    }
}
