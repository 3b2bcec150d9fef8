package webstate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The page's messaging state shared by the state senders: whether the page accepts messages and
 * whether the screen is resumed. Senders register a [LifeListener] and hold their messages back
 * while the page is not ready or the screen is paused.
 */
class MessageBuffer {

    interface LifeListener {
        fun onReadyMessaging(ready: Boolean)
        fun onPause()
        fun onResume()
    }

    private val readyFlow = MutableStateFlow(false)
    private val resumeFlow = MutableStateFlow(true)

    val ready: StateFlow<Boolean> get() = readyFlow
    val isResume: StateFlow<Boolean> get() = resumeFlow
    val listeners: MutableList<LifeListener> = mutableListOf()

    fun onReadyForMessaging() = setReady(true)

    fun onReady() = setReady(true)

    fun pause() {
        if (resumeFlow.value) {
            resumeFlow.value = false
            listeners.toList().forEach { it.onPause() }
        }
    }

    fun resume() {
        if (!resumeFlow.value) {
            resumeFlow.value = true
            listeners.toList().forEach { it.onResume() }
        }
    }

    /** Stops every sender and forgets them, so nothing queued reaches a later page. */
    fun clear() {
        setReady(false)
        pause()
        listeners.clear()
    }

    private fun setReady(ready: Boolean) {
        if (readyFlow.value != ready) {
            readyFlow.value = ready
            listeners.toList().forEach { it.onReadyMessaging(ready) }
        }
    }
}
