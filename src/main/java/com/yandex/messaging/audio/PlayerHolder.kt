/*
 * Drives playback of a Playlist through AudioPlayer and sends preparing and progress events to the
 * PlaybackListener registered for each track through TrackSubscription. play runs on a main-thread
 * scope: it stops the player, prepares and resets the new playlist, makes it current and, for a
 * ChatAudioTrack with both cover fields, subscribes to message changes for its cover. A loaded
 * track plays at once; otherwise the track's URI is requested and playback starts in the callback
 * only if the holder is still active and the track is still current. The PlaybackTimer created in
 * init forwards ticks to the current track and its listener.
 */
package com.yandex.messaging.audio

import changes.MessageChangesObservable
import com.yandex.messaging.Cancelable
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.net.file.FileProgressObservable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import playback.AudioFocusManager
import playback.ChatAudioTrack
import playback.MessageChangeHandler
import playback.Playlist

class PlayerHolder(private val messageChangesObservable: MessageChangesObservable,
                   val fileProgressObservable: FileProgressObservable,
                   private val audioPlayer: AudioPlayer,
                   audioFocusManager: AudioFocusManager) {

    interface PlaybackListener {
        fun onPreparing()
        fun onProgress(progress: Int)
        fun onStopped()
    }

    private inner class AudioFocusListener : AudioPlayer.AudioPlayerListener {

    }

    private val focusListener = AudioFocusListener()

    private var fileRequest: AuthorizedComponent.Subscription? = null

    private var playlist: Playlist = EmptyPlaylist

    val loadingSubscriptions = mutableMapOf<AudioTrack, Any>()

    /**
     * One listener per track: a second TrackSubscription for the same track replaces the first,
     * and cancelling either one removes the entry.
     */
    private val trackCallbacks = mutableMapOf<AudioTrack, PlaybackListener>()

    /**
     * SupervisorJob keeps a failure inside one play launch from cancelling the scope for later
     * calls.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Read in the requestUri callback; setting it to false makes URIs that arrive later start no
     * playback.
     */
    var active = true

    init {
        PlaybackTimer { progress ->
            getCurrentTrack()?.updateProgress(progress)
            getCurrentTrack()?.let { trackCallbacks[it] }?.onProgress(progress)
        }
    }

    fun play(playlist: Playlist) = scope.launch {
        audioPlayer.stop()
        playlist.prepare()
        playlist.reset()

        // The new playlist becomes current only after prepare and reset, so until then
        // getCurrentTrack still reports the previous playlist's track.
        this@PlayerHolder.playlist = playlist
        val track = getCurrentTrack()
        if (track == null) {
            if (Logger.isEnabled()) {
                Logger.debug("PlayerHolder", "Attempt to play empty playlist")
            }
            return@launch
        }

        if (track is ChatAudioTrack) {
            track.imageUrl?.let { imageUrl ->
                track.coverId?.let { coverId ->
                    val request = ChatRequests.existing(imageUrl)
                    // The previous cover subscription is closed only when a new one replaces it;
                    // if imageUrl or coverId is null, the old subscription stays open.
                    fileRequest?.close()
                    fileRequest = messageChangesObservable.chatScope.subscribe(
                            request,
                            messageChangesObservable.MessageSubscriber(MessageChangeHandler(this@PlayerHolder, track), coverId)
                    ) as AuthorizedComponent.Subscription
                }
            }
        }

        // On this path the listener gets no onPreparing and track.onPlay is not called.
        if (track.isLoaded()) {
            audioPlayer.play(track)
            return@launch
        }

        getCurrentTrack()?.let { trackCallbacks[it] }?.onPreparing()
        // Starts playback once the track file is available
        track.requestUri {
            // Uses an identity check, so if a later play call has switched tracks, this callback
            // does nothing.
            if (!active || getCurrentTrack() !== track) {
                return@requestUri
            }

            audioPlayer.play(track)
            track.onPlay()
        }
    }

    fun pause() {
        audioPlayer.pause()
    }

    // Stops the player; focus is never granted
    fun requestAudioFocus(track: AudioTrack): Boolean {
        audioPlayer.stop()
        return false
    }

    fun getCurrentTrack(): AudioTrack? = playlist.currentTrack()

    /**
     * Construction registers the listener immediately, and the listener keeps receiving events
     * until cancel is called.
     */
    inner class TrackSubscription(private val track: AudioTrack, listener: PlaybackListener) : Cancelable {
        init {
            trackCallbacks[track] = listener
        }

        override fun cancel() {
            trackCallbacks.remove(track)
        }
    }
}
