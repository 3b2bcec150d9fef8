/*
 * Plays voice hints from URLs through one shared MediaPlayer, holding audio focus while a hint is
 * active and reporting start and stop with the current volume. playHint either queues a hint
 * behind the current one or stops the current one and prepares the new one asynchronously, and
 * onPrepared then reports Start and begins playback. Focus changes pause and resume playback.
 */
package ru.elranor.voicehints

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

class UrlVoiceHintsManagerImpl(
    context: Context,
    reportDelegate: (String, Map<String, Any>) -> Unit
) : VoiceHintManager, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener,
    AudioManager.OnAudioFocusChangeListener {

    /**
     * Maps hint id to URL. setVoiceHints merges into it, and only release empties it.
     */
    internal val hintUrls = mutableMapOf<String, String>()
    internal val player = MediaPlayer()
    private val reporter = VoiceHintsReporter(reportDelegate)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Set when a hint starts preparing and cleared by resetPlayer or release. While it is set,
     * playHint with the same id is ignored unless restartIfStarted is true.
     */
    private var currentHintId: String? = null
    private var onComplete: (() -> Unit)? = null

    /** Adds or updates the hint urls, keyed by hint id. */
    fun setVoiceHints(hints: Map<String, String>) {
        hintUrls.putAll(hints)
    }

    override fun playHint(
        id: String, restartIfStarted: Boolean,
        startAfterPrevCompleted: Boolean,
        onStart: (() -> Unit)?,
        onComplete: (() -> Unit)?
    ) {

        if (
            hintUrls[id] == null
            || (currentHintId == id && !restartIfStarted)
        ) return

        // While a hint is active, the new hint waits. The completion listener is replaced by one
        // that first runs the current hint's onComplete and then calls playHint again with the
        // same arguments.
        if (startAfterPrevCompleted && currentHintId != null) {
            val afterPlay = {
                this.onComplete?.invoke()
                playHint(
                    id = id,
                    restartIfStarted = restartIfStarted,
                    startAfterPrevCompleted = startAfterPrevCompleted,
                    onStart = onStart,
                    onComplete = onComplete
                )
            }
            player.setOnCompletionListener(
                VoiceHintCompletionListener(this, afterPlay)
            )

        } else {

            // Reports Stop for any previous hint and returns the player to its idle state, which
            // MediaPlayer requires before setDataSource.
            stop()
            currentHintId = id
            val audioAttributes =
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE).build()
            player.setAudioAttributes(audioAttributes)
            val dataSourceSet = hintUrls[id]?.also { player.setDataSource(it) } != null

            // Without focus nothing is prepared, onStart is not called, and currentHintId is
            // cleared.
            if (dataSourceSet && audioManager.requestAudioFocus(
                    this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            ) {
                onStart?.invoke()
                this.onComplete = onComplete
                player.setOnCompletionListener(
                    VoiceHintCompletionListener(this, onComplete)
                )
                player.setOnPreparedListener(this)
                player.setOnErrorListener(this)
                player.prepareAsync()
            } else {
                resetPlayer()
            }
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        currentHintId?.also { id ->
            reporter.report(
                id,
                getVolumePercent(),
                VoiceHintsManagerReporter.Companion.VoiceHintPlayEvent.Start
            )
            player.start()
        }
    }

    private fun getVolumePercent(): Int {
        val streamType = AudioManager.STREAM_MUSIC
        val maxVolume = audioManager.getStreamMaxVolume(streamType)
        // Gives an integer percentage. For example, volume 7 of a maximum of 15 gives 700 / 15 =
        // 46, and the result is -1 when the maximum is zero.
        return if (maxVolume > 0)
            audioManager.getStreamVolume(streamType) * 100 / maxVolume
        else -1
    }

    override fun release() {
        currentHintId = null
        audioManager.abandonAudioFocus(this)
        // A released MediaPlayer cannot be reused after this call.
        player.release()
        hintUrls.clear()
    }

    override fun stop() {
        currentHintId?.also { id ->
            reporter.report(
                id,
                getVolumePercent(),
                VoiceHintsManagerReporter.Companion.VoiceHintPlayEvent.Stop
            )
        }
        resetPlayer()
    }

    private fun resetPlayer() {
        currentHintId = null
        audioManager.abandonAudioFocus(this)
        player.reset()
    }

    override fun pause() {
        // Only pauses a hint that has started playing. A hint that is still preparing is left
        // alone.
        if (currentHintId != null && player.currentPosition > 0 && player.isPlaying) {
            player.pause()
        }
    }

    override fun resume() {
        // A positive position with isPlaying false means playback began and was paused. Only in
        // that case is focus requested again and the player restarted.
        if (currentHintId != null && player.currentPosition > 0 && !player.isPlaying) {
            val focusRequestResult = audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )

            if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.start()
            }
        }
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        resetPlayer()
        // Returning true marks the error as handled, so MediaPlayer does not then call the
        // completion listener.
        return true
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Every kind of focus loss, including the duckable one, pauses playback instead of
            // lowering the volume.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                pause()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                resume()
            }
        }
    }
}
