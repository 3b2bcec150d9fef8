package ru.elranor.voicehints

import android.media.MediaPlayer

/** When a hint ends, frees the player and focus for the next one, then runs [onComplete]. */
internal class VoiceHintCompletionListener(
    private val manager: UrlVoiceHintsManagerImpl,
    private val onComplete: (() -> Unit)?
) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer) {
        manager.stop()
        onComplete?.invoke()
    }
}
