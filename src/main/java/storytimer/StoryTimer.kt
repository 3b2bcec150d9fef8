package storytimer

import java.util.Timer
import java.util.TimerTask

/** A story page's progress timer: the running timer, how long a page shows, and how far (0-100) it has got. */
class TimerState(val duration: Long = PAGE_DURATION_MS) {

    @Volatile
    var timer: Timer? = null

    @Volatile
    var progress: Int = 0

    /** Stops the timer; the next page starts from nothing. */
    fun reset() {
        timer?.cancel()
        timer = null
        progress = 0
    }

    companion object {
        const val PAGE_DURATION_MS = 5000L
    }
}

/**
 * One tick of a page's timer: the progress is [tick] (what was done before the timer started) plus
 * the share of [start] (what was left) that [time] ms have covered since [startTime]; at 100 the
 * timer stops.
 */
class ProgressTask(
    private val state: TimerState,
    private val startTime: Long,
    private val time: Float,
    private val start: Int,
    private val tick: Int,
    private val onProgress: (Int) -> Unit,
) : TimerTask() {

    override fun run() {
        val elapsed = System.currentTimeMillis() - startTime
        val progress = if (time <= 0f) 100 else (tick + start * (elapsed / time)).toInt().coerceAtMost(100)
        if (progress == state.progress && progress < 100) return
        state.progress = progress
        if (progress >= 100) cancel()
        onProgress(progress)
    }
}
