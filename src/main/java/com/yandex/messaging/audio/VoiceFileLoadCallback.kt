package com.yandex.messaging.audio

import android.net.Uri

/**
 * Callable object that forwards each loaded Uri to the track's onUriLoaded.
 */
private class VoiceFileLoadCallback(private val audioTrack: AudioTrack) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        audioTrack.onUriLoaded(uri)
    }
}
