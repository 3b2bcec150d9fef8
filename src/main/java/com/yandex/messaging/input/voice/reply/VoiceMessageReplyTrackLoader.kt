/*
 * Builds an audio track for the voice message a reply points to. It reads the file id and duration
 * from the chat's cache storage on the IO dispatcher, then starts loading the track. Results are
 * kept per local message ref id.
 */
package com.yandex.messaging.input.voice.reply

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.audio.AudioTrack
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.entities.VoiceMessageData
import coroutines.DispatcherProvider
import kotlin.io.use
import kotlinx.coroutines.withContext
import messageref.LocalMessageRef
import voicefiles.VoiceFilesObservable

class VoiceMessageReplyTrackLoader(
    private val chatRequest: ChatRequest,
    private val chatScopeBridge: ChatScopeBridge,
    private val dispatchers: DispatcherProvider,
    private val voiceFilesObservable: VoiceFilesObservable,
    private val actions: Actions,
) {

    /**
     * A stored null does not end later calls early, so a missing track is looked up again next
     * time.
     */
    private val loadedTracks = mutableMapOf<Long, AudioTrack?>()

    suspend fun load(
        chatId: String,
        ref: LocalMessageRef,
        originalServerMessageRef: ServerMessageRef
    ): AudioTrack? {
        loadedTracks[ref.id]?.let {
            return it
        }

        // Suspends until the chat component is available; it supplies the cache storage and the
        // internal chat id.
        val component = chatScopeBridge.awaitChatComponent(chatRequest)
        val cacheStorage = component.cacheStorage
        val persistentChat = component.persistentChat

        val track = withContext(dispatchers.io) {
            val cursor = cacheStorage.getMessageCursor(persistentChat.internalId, ref)
            cursor.use {
                if (cursor.moveToFirst()) {
                    val voiceMessageData = cursor.messageData() as? VoiceMessageData
                    // A message that is not voice, or has no file id, yields null.
                    voiceMessageData?.fileId?.let {
                        AudioTrack.create(
                            actions,
                            voiceFilesObservable,
                            chatId,
                            originalServerMessageRef,
                            it,
                            voiceMessageData.duration
                        )
                    }
                } else {
                    null
                }
            }
        }
        // Runs on the caller's context, after the cursor is closed.
        track?.load()
        loadedTracks[ref.id] = track

        return track
    }
}
