package ru.elranor.voicehints

/**
 * Plays short voice hints by id. [playHint] is the full call; [play] is the short form the
 * screens use.
 */
interface VoiceHintManager {

    fun playHint(
        id: String,
        restartIfStarted: Boolean = false,
        startAfterPrevCompleted: Boolean = false,
        onStart: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    )

    /**
     * Plays the hint [text] at once ([force] restarts it if it is playing already). [onFail] runs
     * when the hint does not start: no such hint, or no audio focus.
     */
    fun play(
        text: String,
        force: Boolean = false,
        onStart: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        var started = false
        playHint(
            id = text,
            restartIfStarted = force,
            startAfterPrevCompleted = false,
            onStart = {
                started = true
                onStart?.invoke()
            },
            onComplete = onComplete
        )
        if (!started) onFail?.invoke()
    }

    fun stop()

    fun pause()

    fun resume()

    fun release()
}
