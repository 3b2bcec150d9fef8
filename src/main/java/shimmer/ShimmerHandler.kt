package shimmer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.takeWhile

/** Whether a screen's loading shimmer runs: from the start of a load until its answer (or failure) comes. */
class ShimmerHandler {

    private val running = MutableStateFlow(initial)

    val initial: Boolean get() = true

    /** Hands [onTick] each change, from running until stopped. */
    suspend fun tickFlow(onTick: (Boolean) -> Unit) {
        running.value = true
        running.takeWhile { it.also(onTick) }.collect {}
    }

    fun stop() {
        running.value = false
    }

    fun onRequestError() = stop()
}
