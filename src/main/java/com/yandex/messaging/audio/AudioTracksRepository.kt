/*
 * Caches audio tracks per server message ref and builds them from the chat's stored messages on a
 * miss. getOrRead checks the cache first; otherwise readTrackFromCursor finds the message by the
 * ref's timestamp, passes the first row to trackFactory and loads the resulting track on the main
 * dispatcher. A failed read is cached as MissingTrack, so later lookups return null without
 * reading again.
 */
package com.yandex.messaging.audio

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import cursors.MessageCursor
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import playback.MissingTrack

class AudioTracksRepository(
    private val chatScopeBridge: ChatScopeBridge,
    private val chatRequest: ChatRequest,
    private val trackFactory: (MessageCursor) -> AudioTrack?) {

    // Refs whose track could not be read are cached as MissingTrack
    private val trackCache = ConcurrentHashMap<ServerMessageRef, AudioTrack>()

    fun getCachedTrack(ref: ServerMessageRef): AudioTrack? {
        // A MissingTrack entry and an absent entry both give null, and this method never reads the
        // database, so it only sees tracks that getOrRead has already stored.
        return trackCache[ref]?.takeIf { it != MissingTrack }
    }

    suspend fun getOrRead(ref: ServerMessageRef): AudioTrack? {
        trackCache[ref]?.let {
            return it.takeIf { track -> track != MissingTrack }
        }
        val track = readTrackFromCursor(ref)
        // ConcurrentHashMap cannot store null, so the MissingTrack sentinel is what records a
        // failed read.
        trackCache[ref] = track ?: MissingTrack
        return track
    }

    suspend fun readTrackFromCursor(ref: ServerMessageRef): AudioTrack? {
        if (Logger.isEnabled()) {
            Logger.debug("AudioTrackRepository", "readTrackFromCursor(id=$ref)")
        }

        val timelineReader = chatScopeBridge.chatComponent(chatRequest).timelineReader
        // The lookup uses only the chat's internal id and the ref's timestamp, so whichever row
        // the query returns first becomes the track.
        val cursor = with(timelineReader.cacheStorage) {
            val chatId = timelineReader.chat.internalId
            database.messagesDao()
                .queryByTimestamp(moshi.get(), chatId, ref.timestamp)
        }

        // The empty cursor is closed here because the use block below is never reached on this
        // path.
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }

        // use closes the cursor even if trackFactory or load throws, and the cursor stays open
        // while load runs on the main dispatcher.
        return cursor.use {
            trackFactory.invoke(cursor)?.also {
                withContext(Dispatchers.Main) {
                    it.load()
                }
            }
        }
    }
}
