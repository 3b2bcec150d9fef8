/*
 * Binds a voice-message player UI, made of play, pause and animated wave buttons, a waveform and a
 * remaining-time label, to a shared PlayerHolder. Setting a playlist loads its current track in a
 * coroutine on the main-thread scope. The holder's playback callbacks then update button
 * visibility and waveform progress, while seeking on the waveform pauses playback and moves the
 * holder's current track. Release cancels pending coroutines and the track subscription and clears
 * the playlist.
 */
package com.yandex.messaging.audio

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yandex.messaging.views.WaveformView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import media.AudioPlaylist
import media.LocalAudioTrack
import media.RemoteAudioTrack
import ru.yandex.mobile.gasstations.R
import time.DurationFormat
import util.ErrorReporter
import kotlin.math.roundToInt

class AudioPlayerViewController(
    val playerHolder: PlayerHolder,
    playButton: ImageView,
    pauseButton: ImageView,
    waveButton: ImageView,
    val waveform: WaveformView,
    val durationView: TextView,
) : PlayerHolder.PlaybackListener {
    /**
     * Main.immediate runs launched work at once when already on the main thread. SupervisorJob
     * stops one failed child from cancelling the whole scope.
     */
    val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    val buttons = PlayerButtons(playButton, pauseButton, waveButton)
    /**
     * Release cancels this subscription and sets it to null.
     */
    var trackSubscription: PlayerHolder.TrackSubscription? = null
    /**
     * Starts as an empty track from the init block and is replaced when a playlist's current track
     * is loaded.
     */
    var track: AudioTrack
    /**
     * Setting null only clears the field. A non-null playlist launches a coroutine that makes the
     * playlist's current track the controller's track and loads it, and does nothing if there is
     * no current track.
     */
    var playlist: AudioPlaylist? = null
        set(value) {
            field = value
            if (value != null) {
                scope.launch {
                    value.currentTrack()?.let {
                        track = it
                        it.load()
                    }
                }
            }
        }
    var progressListener: ((AudioTrack) -> Unit)? = null

    init {
        // The waveform reports a fraction of the track, so the holder's current track seeks to
        // duration times progress; for example, 0.25 of an 8000 ms track seeks to 2000 ms.
        // Playback is paused first, and the time text and listener use this controller's track.
        waveform.setOnProgressChanged { progress ->
            pausePlayback()
            playerHolder.getCurrentTrack()?.let { it.seekTo((it.duration * progress).toLong()) }
            updateTimeText()
            progressListener?.invoke(track)
        }
        playButton.setOnClickListener { onPlayClicked() }
        pauseButton.setOnClickListener { pausePlayback() }
        waveButton.setOnClickListener { pausePlayback() }
        playButton.contentDescription =
            playButton.context.getString(R.string.voice_messages_play_button_chat_window_content_desс)
        pauseButton.contentDescription =
            pauseButton.context.getString(R.string.voice_messages_pause_button_chat_window_content_desс)
        // Gives track a value before any playlist is set, so the callbacks always have a track to
        // read.
        track = AudioTrack.AudioTrackFactory.createEmpty()
        track.load()
    }

    /**
     * The position is divided by the duration to get a waveform fraction; for example, 3000 ms of
     * a 12000 ms track gives 0.25.
     */
    override fun onProgress(position: Int) {
        waveform.setProgress(position.toFloat() / track.duration)
        updateTimeText()
        progressListener?.invoke(track)
    }

    /**
     * Only a remote track supplies a file id. Local and other tracks skip download tracking and
     * just show the animated wave.
     */
    override fun onPreparing() {
        val currentTrack = track
        val fileId = when (currentTrack) {
            is RemoteAudioTrack -> currentTrack.fileId
            is LocalAudioTrack -> null
            else -> null
        }
        // Tracks backed by a file get their download progress observed by the player holder
        if (fileId != null) {
            val listener = TrackLoadingListener(playerHolder, currentTrack)
            // Stored in the holder, keyed by the track.
            playerHolder.loadingSubscriptions.put(
                currentTrack,
                playerHolder.fileProgressObservable.Subscription(fileId, listener)
            )
        }
        buttons.showAnimated()
    }

    override fun onStopped() {
        // A playable track shows the pause button with the wave animation stopped; otherwise the
        // play button is shown.
        if (playerHolder.isTrackPlayable(track)) {
            buttons.stopAnimation()
            buttons.pauseButton.visibility = View.VISIBLE
            buttons.playButton.visibility = View.GONE
            buttons.waveButton.visibility = View.GONE
        } else {
            buttons.showPlay()
        }
    }

    fun release() {
        // Cancels only the children, so the scope stays active and later launches still run.
        scope.coroutineContext.cancelChildren()
        trackSubscription?.cancel()
        trackSubscription = null
        buttons.stopAnimation()
        // Cleared after cancelling, so the setter starts no new load.
        playlist = null
    }

    fun pausePlayback() {
        // For a track that can't be played, both the buttons and the holder are left unchanged.
        if (!playerHolder.isTrackPlayable(track)) {
            return
        }
        buttons.showPlay()
        playerHolder.pause()
    }

    fun updateTimeText() {
        // Remaining time rounded to whole seconds: a duration of 8000 and a position of 2500 give
        // 5.5, which rounds to 6. A position past the duration gives a negative value, which is
        // clamped to zero.
        val seconds = ((track.duration.toInt() - track.position.toInt()).toFloat() / 1000).roundToInt()
        val time = seconds.coerceAtLeast(0)
        durationView.text = DurationFormat.format(DurationFormat.create(0, time, 0, 11))
    }

    /**
     * Without a playlist nothing plays, and an error is reported instead.
     */
    fun onPlayClicked() {
        val playlist = playlist
        if (playlist != null) {
            playerHolder.play(playlist)
        } else {
            ErrorReporter.reportError()
        }
    }

    /**
     * Each state shows exactly one of the three buttons. The wave drawable is started or stopped
     * only when it is an AnimatedVectorDrawable.
     */
    class PlayerButtons(
        val playButton: ImageView,
        val pauseButton: ImageView,
        val waveButton: ImageView,
    ) {
        fun showAnimated() {
            waveButton.visibility = View.VISIBLE
            playButton.visibility = View.GONE
            pauseButton.visibility = View.GONE
            val drawable = waveButton.getDrawable()
            if (drawable is AnimatedVectorDrawable) {
                drawable.start()
            }
        }

        /**
         * Stops the wave animation first so it does not keep running while hidden.
         */
        fun showPlay() {
            stopAnimation()
            playButton.visibility = View.VISIBLE
            pauseButton.visibility = View.GONE
            waveButton.visibility = View.GONE
        }

        fun stopAnimation() {
            val drawable = waveButton.getDrawable()
            if (drawable is AnimatedVectorDrawable) {
                drawable.stop()
            }
        }
    }
}
