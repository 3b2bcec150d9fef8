package com.yandex.messaging.audio

import android.net.Uri

/** A voice message that the player plays: its length, where playback stands and the file it plays from. */
interface AudioTrack {
    val duration: Long
    val position: Long

    fun load()

    fun seekTo(position: Long)

    fun setUri(uri: Uri?)

    fun hasUri(): Boolean

    fun subscribeUriChanged(listener: (Uri?) -> Unit)

    fun unsubscribeUriChanged()

    /** Called once the track's file has been downloaded to [uri]. */
    fun onUriLoaded(uri: Uri)
}
