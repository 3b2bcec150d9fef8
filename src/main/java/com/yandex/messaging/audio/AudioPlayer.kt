package com.yandex.messaging.audio

/** Plays the messenger's audio tracks. */
interface AudioPlayer {
    /** Makes [track] the one played. */
    fun load(track: AudioTrack)
}
