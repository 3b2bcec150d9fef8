/*
 * Builds playlists for a message and shares one tracks repository per chat. The repository is
 * created on the first request for a chat id and cached in an insertion-ordered map. Its cursor
 * mapper turns voice messages that have a file id into audio tracks and every other message into
 * null.
 */
package com.yandex.messaging.audio

import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.entities.VoiceMessageData
import com.yandex.messaging.AvatarUrls
import media.AudioPlaylist
import voice.VoiceFilesObservable

class AsyncPlaylistFactory(
    val chatScopeBridge: ChatScopeBridge,
    val voiceFilesObservable: VoiceFilesObservable,
    val actions: Actions,
) {
    /**
     * Keyed by chat id. This class never removes entries, so each chat's repository lasts as long
     * as the factory.
     */
    val repositories: MutableMap<String, AudioTracksRepository> = LinkedHashMap()

    fun createPlaylistFor(ref: ServerMessageRef): AudioPlaylist {
        val chatId = ref.requiredChatId
        // Later messages from the same chat reuse the cached repository, whose mapper captured the
        // chat id from the first request for that key.
        val tracksRepository = repositories.getOrPut(chatId) {
            AudioTracksRepository(
                chatScopeBridge,
                AvatarUrls.forChat(chatId)
            ) { cursor ->
                val messageData = cursor.messageData()
                // Only voice messages with a non-null file id become tracks; all other messages
                // map to null.
                if (messageData is VoiceMessageData
                    && messageData.fileId != null
                ) {
                    AudioTrack.AudioTrackFactory.create(
                        actions,
                        voiceFilesObservable,
                        chatId,
                        cursor.timestamp(),
                        messageData.fileId!!,
                        messageData.duration
                    )
                } else {
                    null
                }
            }
        }
        // Each call returns a new playlist bound to the given message but backed by the chat's
        // shared repository.
        return AsyncPlaylist(ref, tracksRepository)
    }
}
