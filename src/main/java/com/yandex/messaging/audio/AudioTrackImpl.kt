/*
 * A base audio track that stores a duration, a position and an optional URI, and passes loading to
 * the player. One URI-change listener can be subscribed at a time. It fires only when the URI
 * actually changes, and unsubscribing replaces it with a no-op.
 */
package com.yandex.messaging.audio

import android.net.Uri
import com.yandex.messaging.audio.AudioPlayer

abstract class AudioTrackImpl(
    val player: AudioPlayer,
    position: Long,
    override val duration: Long,
) : AudioTrack {
    /**
     * Outside the constructor it changes only through seekTo, which clamps it to 0..duration: on a
     * 6000 ms track, -50 becomes 0 and 9000 becomes 6000.
     */
    final override var position: Long = position
        private set
    private var uri: Uri? = null
    var onUriChanged: (Uri?) -> Unit = AudioTrackImplOnUriChanged1

    override fun load() {
        player.load(this)
    }

    override fun seekTo(position: Long) {
        this.position = position.coerceIn(0L..duration)
    }

    override fun setUri(uri: Uri?) {
        // Setting an equal URI is ignored, so the listener is not called again for repeats.
        if (this.uri == uri) {
            return
        }
        this.uri = uri
        onUriChanged(uri)
    }

    override fun hasUri(): Boolean {
        val uri = uri
        // Uri.EMPTY counts as having no URI.
        return uri != null && uri != Uri.EMPTY
    }

    override fun subscribeUriChanged(listener: (Uri?) -> Unit) {
        // Replaces any earlier listener instead of adding another.
        onUriChanged = listener
    }

    override fun unsubscribeUriChanged() {
        onUriChanged = AudioTrackImplUnsubscribeUriChanged1
    }
}

/**
 * No-op callbacks, used before any subscription and after unsubscribing.
 */
internal object AudioTrackImplOnUriChanged1 : (Uri?) -> Unit {
    override fun invoke(value: Uri?) {
    }
}

internal object AudioTrackImplUnsubscribeUriChanged1 : (Uri?) -> Unit {
    override fun invoke(value: Uri?) {
    }
}
